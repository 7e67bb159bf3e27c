package com.norlelio.mall.trx

import com.norlelio.stubs.StandIns

/**
 * The app as the tests and the start command run it: the server stand-ins start (once per JVM) before the app's
 * start loads its managers, and the JVM names itself as Android's, so that Retrofit hands responses to the main
 * thread as it does on a device.
 */
class TestApp : App() {
    override fun onCreate() {
        System.setProperty("java.vm.name", "Dalvik")
        StandIns.start()
        super.onCreate()
    }
}
