/*
 * Sends each request down the OkHttp chain. On a 401 with a stored refresh token, it asks
 * CRMLoginAPI to renew the login, then runs a clone of the call and returns that response instead.
 */
package com.norlelio.mall.trx.manager_cms

import com.norlelio.mall.trx.manager_crm.api.CRMLoginAPI
import com.norlelio.mall.trx.services.DataRepository
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class AuthInterceptor : Interceptor {
    /**
     * Shared by every request this instance handles and never reset here. The postfix check lets
     * 0, 1 and 2 through, so at most three retries happen in total.
     */
    var retryCount: Int = 0

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request().newBuilder().build()

        var response = chain.proceed(request)

        if (response.code == 401) {
            // Token expired
            if (retryCount++ < 3) {
                val refreshToken: String? = DataRepository.refreshToken.value
                if (refreshToken != null) {
                    CRMLoginAPI.request(refreshToken) { _, sessionExpired ->
                        if (sessionExpired) {
                            DataRepository.isSessionExpiredDialog.value = true
                        }
                    }

                    // Closes the rejected response before replacing it, so its body is released.
                    response.close()
                    response = chain.call().clone().execute()
                }
            }
        }

        return response
    }
}
