package com.norlelio.mall.trx.services

/**
 * Where the app's servers are. Each defaults to the address the app was written for; a system property
 * `trx.server.<name>` (set by the start command and the tests) points it at a stand-in on this machine.
 */
object ServerConfig {
    val crmBase = setting("crm", "https://crm.example/restapi/")
    val ocrBase = setting("ocr", "https://ocr.receipts.example/")
    val cmsBase = setting("cms", "https://parking-media.example/")
    val mallBase = setting("mall", "https://map.abuzz.tech/")
    val adhocBase = setting("adhoc", "https://adhoc.content.example/")
    val venueMediaBase = setting("venue-media", "https://maps.venue.example/")
    val mallMediaBase = setting("mall-media", "https://map.mall-data.example/")
    val eventMediaBase = setting("event-media", "https://cdn.example/")
    val offerMediaBase = setting("offer-media", "https://media.offers.example/")
    val contentBase = setting("content", "https://content.example/")
    val mallInfoBase = setting("mall-info", "https://mall-info.example/")
    val mapPageUrl = mallBase + "amap/embedex.php?site=trx&apiKey=YOUR_API_KEY&poiUI=false&pathUI=false&searchUI=false&servicesList=false&mobile=true&zonesAnimate=false&detailsOnTap=true"

    private fun setting(name: String, default: String): String = System.getProperty("trx.server.$name") ?: default
}
