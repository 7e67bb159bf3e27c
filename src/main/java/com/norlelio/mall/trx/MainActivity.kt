/*
 * Hosts the Compose UI. Before the first composition, it points the shared map view at this
 * activity and the map page URL, and copies a tapped notification's reference from the intent into
 * DataRepository. onNewIntent repeats that copy for intents the running activity receives later.
 */
package com.norlelio.mall.trx

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.ServerConfig
import com.norlelio.mall.trx.ui.theme.MallTRXAndroidTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws a NullPointerException if getInstance returns null.
        AMapViewInstance.getInstance()!!.apply {
            setContext(this@MainActivity)
            setUrl(ServerConfig.mapPageUrl)
        }
        // Runs before setContent, so the first composition already sees the reference.
        openReference(intent)
        setContent { MallTRXAndroidTheme { MainScreen() } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openReference(intent)
    }

    /** A tapped notification names what to open; MainScreen opens it once the member is logged in. */
    private fun openReference(intent: Intent?) {
        val extras = intent?.extras ?: return
        // referenceType is the marker key; an intent without it changes nothing, so an earlier
        // reference stays stored.
        if (!extras.containsKey("referenceType")) return
        // getString gives null for an absent key, so category and id can be stored as null beside
        // a present type.
        DataRepository.referenceCategory.value = extras.getString("referenceCategory")
        DataRepository.referenceId.value = extras.getString("referenceId")
        DataRepository.referenceType.value = extras.getString("referenceType")
    }
}
