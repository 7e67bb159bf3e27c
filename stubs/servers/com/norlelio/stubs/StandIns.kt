// Stand-in support (not the app's code): starts every server stand-in on a free local port, once per JVM,
// and points the app's server settings (ServerConfig's system properties) at them.
package com.norlelio.stubs

import com.norlelio.stubs.cms.CmsServer
import com.norlelio.stubs.crm.CrmServer
import com.norlelio.stubs.crm.OcrServer
import com.norlelio.stubs.mall.AdhocServer
import com.norlelio.stubs.mall.MallServer

object StandIns {
    val mall = MallServer()
    val adhoc = AdhocServer()
    val ocr = OcrServer()
    val crm = CrmServer(mall.shops(), ocr)
    val cms = CmsServer(mall.shops()) { token -> crm.memberForToken(token)?.shopperId }
    private var started = false

    @Synchronized
    fun start() {
        if (started) return
        started = true
        fun base(port: Int) = "http://127.0.0.1:$port/"
        val mallBase = base(mall.start())
        System.setProperty("trx.server.mall", mallBase)
        for ((name, host) in listOf("venue-media" to "maps.venue.example", "mall-media" to "map.mall-data.example",
                "event-media" to "cdn.example", "offer-media" to "media.offers.example", "content" to "content.example",
                "mall-info" to "mall-info.example")) System.setProperty("trx.server.$name", "$mallBase$host/")
        System.setProperty("trx.server.adhoc", base(adhoc.start()))
        System.setProperty("trx.server.ocr", base(ocr.start()))
        System.setProperty("trx.server.crm", base(crm.start()) + "restapi/")
        System.setProperty("trx.server.cms", base(cms.start()))
    }

    /** What staff do on a server: `operate("crm", "approve", listOf(id, "50"))`. */
    fun operate(server: String, command: String, args: List<String>): String = when (server) {
        "crm" -> crm.operate(command, args)
        "ocr" -> ocr.operate(command, args)
        "cms" -> cms.operate(command, args)
        "mall" -> mall.operate(command, args)
        "adhoc" -> adhoc.operate(command, args)
        else -> throw IllegalArgumentException("no stand-in named $server")
    }
}
