/*
 * Two-way bridge to a JavaScript map page inside a WebView. Native commands go to the page as
 * calls on window.amapi through evaluateJavascript, with string arguments JSON-quoted before they
 * are spliced into the script. The page calls back through the @JavascriptInterface methods
 * registered as MapCallbackHandler. Those methods parse the page's JSON messages and pass them on
 * to the owning AMapActivity. If the WebView is null, every call does nothing.
 */
package com.norlelio.mall.trx.amap

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import org.json.JSONException
import org.json.JSONObject

class Amap(c: AMapActivity, webView: WebView?) {

    private val mContext: AMapActivity = c
    private val web: WebView? = webView
    /**
     * Only load writes it, and it records the URL even when there is no WebView.
     */
    var lastLoadedUrl: String? = null
        private set

    init {
        web?.settings?.javaScriptEnabled = true
        web?.settings?.useWideViewPort = true
        web?.settings?.domStorageEnabled = true
        // A WebView makes an added interface visible to the page only after the next load, so this
        // registration must happen before load.
        web?.addJavascriptInterface(this,"MapCallbackHandler")
    }

    fun load(url: String) {
        this.lastLoadedUrl = url
        this.web?.loadUrl(url)
    }

    fun reset(callback: () -> Unit) {
        // The callback runs after the script has been evaluated, and the script's result is
        // ignored.
        this.web?.evaluateJavascript("javascript:window.amapi.reset()") {
            callback()
        }
    }

    fun clearSelecttion() {
        this.web?.evaluateJavascript("javascript:window.amapi.clearSelection()", null)
    }

    private fun jsString(value: String?): String {
        // A null value becomes the quoted string "null" rather than a JS null. For example,
        // selectPoi(null) sends selectPoi("null").
        return JSONObject.quote(value.toString())
    }

    fun selectPoi(id: String?) {
        this.web?.evaluateJavascript("javascript:window.amapi.selectPoi(${jsString(id)})", null)
    }

    fun selectServiceByCode(code: String?) {
        this.web?.evaluateJavascript("javascript:window.amapi.selectServiceByCode(${jsString(code)})", null)
    }

    fun setStartNode(geoId: String) {
        this.web?.evaluateJavascript("javascript:window.amapi.setStartNode(${jsString(geoId)})", null)
    }

    fun showPath(from: String?, to: String?, pmr: Boolean) {
        // pmr is inserted as a bare true or false.
        this.web?.evaluateJavascript("javascript:window.amapi.showPath(${jsString(from)},${jsString(to)},$pmr)", null)
    }

    fun focusOnZone(ind: Int) {
        this.web?.evaluateJavascript("javascript:window.amapi.focusOnZone($ind)", null)
    }

    fun setDefaultView(cameraPos: List<Double>, scenePos: List<Double>) {
        // Each list is written out with Kotlin's List.toString, for example [1.0, 2.0, 3.0], which
        // the script reads as an array literal.
        this.web?.evaluateJavascript(
            "javascript:window.amapi.setDefaultView($cameraPos, $scenePos)", null)
    }

    fun setLang(lang: String) {
        this.web?.evaluateJavascript("javascript:window.amapi.setLang(${jsString(lang)})", null)
    }

    fun setLonLatCurrentPosition(lon: Float?, lat: Float?, h: Float?, zone: Int?, name: String?) {
        // Here nulls become the bare JS null, and only name is quoted. For example, lon=2.5,
        // lat=null, h=1.0, zone=3, name=null gives setLonLatCurrentPosition(2.5,null,1.0,3,null).
        val lonStr = lon?.let { it.toString() } ?: "null"
        val latStr = lat?.let { it.toString() } ?: "null"
        val hStr = h?.let { it.toString() } ?: "null"
        val zoneStr = zone?.let { it.toString() } ?: "null"
        val nameStr = name?.let { JSONObject.quote(it) } ?: "null"
        this.web?.evaluateJavascript(
            "javascript:window.amapi.setLonLatCurrentPosition($lonStr,$latStr,$hStr,$zoneStr,$nameStr)",
            null)
    }

    fun startPathAnimation() {
        this.web?.evaluateJavascript("javascript:window.amapi.startPathAnimation()", null)
    }

    fun stopPathAnimation() {
        this.web?.evaluateJavascript("javascript:window.amapi.stopPathAnimation()", null)
    }

    fun disableSpeechRecognition() {
        this.web?.evaluateJavascript("javascript:window.amapi.disableSpeechRecognition()", null)
    }

    @JavascriptInterface
    fun receiveMessageFromJS(message: String?) {
        try {
            val obj = JSONObject(message)
            Log.v("AMAPI", "receiveMessageFromJS: $obj")
            when (obj.getString("action")) {
                "mapLoaded" -> {
                    this.web?.post {
                        this.mContext.onNativeMapLoaded()
                    }
                }
                "poiInfo" -> {
                    val geoId = obj.getString("geoId")
                    val id = obj.getString("id")
                    this.mContext.onNativeShowPoiInfo(geoId, id)
                }
                "pathAnimateEnd" -> {
                    this.mContext.onPathAnimateEnd()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun shareMapPoi(message: String?) {
        try {
            // All five keys are required. A missing key throws before the activity is called, so
            // nothing is shared.
            val obj = JSONObject(message)
            val id = obj.getString("id")
            val geoId = obj.getString("geoId")
            val name = obj.getString("name")
            val site = obj.getString("site")
            val webMapUrl = obj.getString("webMapUrl")
            this.mContext.onNativeSharePoi(id, geoId, name, site, webMapUrl)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
