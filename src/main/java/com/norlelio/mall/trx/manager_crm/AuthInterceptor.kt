package com.norlelio.mall.trx.manager_crm

import com.norlelio.mall.trx.manager_crm.api.CRMLoginAPI
import com.norlelio.mall.trx.services.DataRepository
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class AuthInterceptor: Interceptor {

    @Throws(IOException::class, CloneNotSupportedException::class, InterruptedException::class) override fun intercept(chain: Interceptor.Chain): Response {

        val authenticatedRequest = chain.request().newBuilder()
        authenticatedRequest.header("Api-Key", "API_KEY_PLACEHOLDER")
        authenticatedRequest.header("Authorization", DataRepository.accessToken.value.toString())

        val response = chain.proceed(authenticatedRequest.build())

        // The post-increment passes while the shared counter is 0, 1 or 2, so a call gets at most
        // three refresh-and-repeat rounds.
        if (response.code == 401 && CRMManager.retryCount++ < 3) {

            // Refresh the session with the refresh token, then repeat the call.
            runBlocking {
                // The permit is released in the login callback, or at once when no refresh token is
                // stored.
                CRMManager.semaphore.acquire()
                DataRepository.refreshToken.value.also { if (it == null) CRMManager.semaphore.release() }?.let { refreshToken ->
                    CRMLoginAPI.request(refreshToken) { _, unauthorized ->
                        CRMManager.semaphore.release()
                        if (unauthorized) DataRepository.isSessionExpiredDialog.value = true
                    }
                }
            }

            // The clone runs the full chain again, so this interceptor adds the refreshed token.
            response.close()
            return chain.call().clone().execute()

        }

        // The response is not retried, so the retry counter starts over.
        CRMManager.retryCount = 0

        return response
    }

}
