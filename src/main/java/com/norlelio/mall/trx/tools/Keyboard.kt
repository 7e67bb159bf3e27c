/*
 * Two-state value for whether the on-screen keyboard is open or closed.
 */
package com.norlelio.mall.trx.tools

enum class Keyboard {
    Opened, Closed
}
