/*
 * Shared holder that opens AMapActivity with the map URL plus extras that tell it what to do when
 * it opens: select a POI, select services by code, draw a path, reset, set the current location or
 * show a parking pillar. setUrl and setContext must be called before any show method, because both
 * fields are lateinit and reading them unset throws UninitializedPropertyAccessException. Each
 * show method builds a new Intent, so extras from one call never carry over to the next. webView
 * and amap are only stored here for other code to share.
 */
package com.norlelio.mall.trx.amap

import android.content.Context
import android.content.Intent
import android.webkit.WebView

class AMapViewInstance {

    companion object {
        private var instance: AMapViewInstance? = null

        /**
         * Creates the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): AMapViewInstance? {
            if (instance == null) {
                instance = AMapViewInstance()
            }
            return instance
        }
    }

    // singleton
    var webView: WebView? = null
    /**
     * Never assigned in this file, and reading it before something assigns it throws.
     */
    lateinit var amap: Amap
    /**
     * Every Intent is built from this context and started through it.
     */
    private lateinit var context: Context
    private lateinit var url: String

    fun setUrl(url: String) {
        this.url = url
    }

    fun setContext(c: Context) {
        this.context = c
    }

    fun showParkingPillar(zone: String, pillar: String, image: String, geoId: String) {
        val intent = Intent(this.context, AMapActivity::class.java)
        intent.putExtra("mapUrl", this.url)
        intent.putExtra("zone", zone)
        intent.putExtra("pillar", pillar)
        intent.putExtra("image", image)
        intent.putExtra("geoId", geoId)
        this.context.startActivity(intent)
    }

    fun show() {
        val intent = Intent(this.context, AMapActivity::class.java)
        intent.putExtra("mapUrl", this.url)
        this.context.startActivity(intent)
    }

    fun showAndSelectPoi(id: String?) {
        val intent = Intent(this.context, AMapActivity::class.java)
        intent.putExtra("mapUrl", this.url)
        intent.putExtra("selectPoi", id)
        this.context.startActivity(intent)
    }

    /**
     * isNearest is always put, so the activity sees an explicit false rather than a missing extra.
     */
    fun showAndSelectServicesByCode(code: String?, isNearest: Boolean = false) {
        val intent = Intent(this.context, AMapActivity::class.java)
        intent.putExtra("mapUrl", this.url)
        intent.putExtra("selectServiceByCode", code)
        intent.putExtra("isNearest", isNearest)
        this.context.startActivity(intent)
    }

    fun showPath(from: String?, to: String?, isLift: Boolean) {
        val intent = Intent(this.context, AMapActivity::class.java)
        intent.putExtra("mapUrl", this.url)
        intent.putExtra("from", from)
        intent.putExtra("to", to)
        intent.putExtra("isLift", isLift)
        this.context.startActivity(intent)
    }

    fun showAndReset() {
        val intent = Intent(this.context, AMapActivity::class.java)
        intent.putExtra("mapUrl", this.url)
        // The reset flag is only ever sent as true. Other show methods simply leave it out.
        intent.putExtra("reset", true)
        this.context.startActivity(intent)
    }

    fun showAndSetCurrentLocation(cellId: String?) {
        val intent = Intent(this.context, AMapActivity::class.java)
        intent.putExtra("mapUrl", this.url)
        // A null cellId is still put under the setCurLoc key.
        intent.putExtra("setCurLoc", cellId)
        this.context.startActivity(intent)
    }
}
