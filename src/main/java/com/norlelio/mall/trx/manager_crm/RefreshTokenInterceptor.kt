/*
 * Adds API-key and authorization headers to every outgoing OkHttp request, reading the current
 * access token from DataRepository on each call.
 */
package com.norlelio.mall.trx.manager_crm

import com.norlelio.mall.trx.services.DataRepository
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class RefreshTokenInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()

        val accessToken = DataRepository.accessToken.value

        requestBuilder.header("Api-Key", "YOUR_API_KEY")
        // The token is sent exactly as stored, with no scheme prefix.
        requestBuilder.header("Authorization", "$accessToken")

        var request = requestBuilder.build()

        return chain.proceed(request)
    }
}
