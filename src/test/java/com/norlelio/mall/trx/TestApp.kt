package com.norlelio.mall.trx

import com.norlelio.stubs.StandIns

/** The app as the tests run it: the server stand-ins start (once per JVM) before the app's start loads its managers. */
class TestApp : App() {
    override fun onCreate() {
        StandIns.start()
        super.onCreate()
    }
}
