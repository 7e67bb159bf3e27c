/*
 * Attaches an API key to each outgoing OkHttp request as a query parameter, a header or a cookie,
 * chosen by the location string. Any other location value lets the request through unchanged.
 */
package com.melviren.trx.auth

import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ApiKeyAuth(private val location: String = "", private val paramName: String = "", private var apiKey: String = "") :
    Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if ("query" == location) {
            val newQuery = request.url.toUri().rawQuery
            // Builds a query-only URI so the pair is percent-encoded; for example, key and a b
            // give key=a%20b.
            val paramValue = URI(null, null, null, "$paramName=$apiKey", null).rawQuery
            // Appends after any existing query, so limit=10 becomes limit=10&key=a%20b.
            val query = if (newQuery == null) {
                paramValue
            } else {
                "$newQuery&$paramValue"
            }

            val newUri = try {
                with(request.url.toUri()) {
                    // Rebuilds the URI from its raw parts so the existing encoding and any
                    // fragment survive.
                    URI("$scheme://$rawAuthority$rawPath?$query" + (rawFragment?.let { "#$it" } ?: ""))
                }
            } catch (e: URISyntaxException) {
                throw IOException(e)
            }

            request = request.newBuilder().url(newUri.toURL()).build()
        } else if ("header" == location) {
            request = request.newBuilder()
                .addHeader(paramName, apiKey)
                .build()
        } else if ("cookie" == location) {
            request = request.newBuilder()
                .addHeader("Cookie", "$paramName=$apiKey")
                .build()
        }

        return chain.proceed(request)
    }
}
