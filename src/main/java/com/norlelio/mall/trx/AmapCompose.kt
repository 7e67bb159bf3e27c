package com.norlelio.mall.trx

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.MapMode
import com.norlelio.mall.trx.tools.launchSimpleShareIntent
import org.json.JSONException
import org.json.JSONObject

/**
 * The map page's messages to the app (registered on the shared WebView as "MapCallbackHandler"). They arrive
 * off the main thread, so each is posted there: a tapped place becomes the selected shop shown on the directory map, and the end of a path
 * animation stops the animation state the directory map shows, and a place to share opens the share sheet with its name and link.
 */
class AmapCompose(private val context: Context) {
    private val main = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun receiveMessageFromJS(message: String?) {
        try {
            val obj = JSONObject(message)
            Log.v("AMAPI", "receiveMessageFromJS: $obj")
            when (obj.getString("action")) {
                "mapLoaded" -> Log.v("AMAPI", "map loaded")
                "poiInfo" -> {
                    val id = obj.getString("id")
                    main.post {
                        DataRepository.selectedShopId.value = id
                        DataRepository.directoryMapMode.value = MapMode.NAVIGATION
                    }
                }
                "pathAnimateEnd" -> main.post { DataRepository.startAnimating.value = false }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun shareMapPoi(message: String?) {
        try {
            val obj = JSONObject(message)
            val text = "${obj.getString("name")}\n${obj.getString("webMapUrl")}"
            main.post { launchSimpleShareIntent(context, text) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
