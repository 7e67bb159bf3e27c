/*
 * Starts the app process by storing the application context, recording the network country when
 * the phone reports one, and then starting each data manager's load in a fixed order. It also
 * fires a mall data request and a push-token refresh. Both take empty callbacks, so onCreate does
 * not wait for either result.
 */
package com.norlelio.mall.trx

import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import com.norlelio.mall.trx.manager_achoc.AdhocDataManager
import com.norlelio.mall.trx.manager_cms.CMSManager
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_internal.InternalManager
import com.norlelio.mall.trx.manager_mall.MallGetDataAPI
import com.norlelio.mall.trx.manager_mall.MallManager
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.refreshFirebaseToken

open class App : Application() {
    companion object {
        /**
         * Holds the application; reading it before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any manager loads, so code called below can already read App.context.
        context = this
        // Read before anything loads tools/AppUtils.kt, which keeps the network country it first sees.
        val country = (getSystemService(TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso
        // An empty or null country (for example, with no network) leaves the repository value
        // untouched; "us" is stored as "US".
        if (!country.isNullOrEmpty()) DataRepository.networkCountryIso.value = country.uppercase()
        InternalManager.loadData()
        CRMManager.loadLoginData()
        CRMManager.loadData()
        MallManager.loadData()
        MallGetDataAPI.request {}
        AdhocDataManager.loadData()
        CMSManager.loadData()
        refreshFirebaseToken {}
    }
}
