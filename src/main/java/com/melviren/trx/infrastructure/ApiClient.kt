package com.melviren.trx.infrastructure

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the Retrofit services of com.melviren.trx.apis at one base URL (ending in '/'), through the given interceptors.
 */
class ApiClient(baseUrl: String, interceptors: List<Interceptor> = emptyList()) {
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().apply { interceptors.forEach { addInterceptor(it) } }.build())
        .addConverterFactory(MoshiConverterFactory.create(Serializer.moshi))
        .build()

    fun <S> createService(serviceClass: Class<S>): S = retrofit.create(serviceClass)
}
