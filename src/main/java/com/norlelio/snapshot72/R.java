package com.norlelio.snapshot72;

public final class R {
    private R() {}
}
