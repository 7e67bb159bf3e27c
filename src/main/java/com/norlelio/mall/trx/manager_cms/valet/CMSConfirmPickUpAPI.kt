/*
 * Closes the shopper's active valet ticket on CMS and reports the result through an Outcome
 * callback. request reads the token and shopper id from DataRepository, builds a
 * TicketCloseActiveRequest and enqueues it on a ValetApi service built by CMSManager.client. A 2xx
 * response clears CMSManager.apiData.activeTicket, which CMSCreateTicketAPI sets, and persists the
 * change with saveData before reporting Success. Non-2xx responses and transport failures are
 * logged through SnapshotManager and mapped to Outcome.Failure.
 */
package com.norlelio.mall.trx.manager_cms.valet

import com.melviren.trx.apis.ValetApi
import com.melviren.trx.models.CloseTicketResponse
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.TicketCloseActiveRequest
import com.norlelio.mall.trx.manager_cms.CMSManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object CMSConfirmPickUpAPI {
  /**
   * Resolves to the object's simple class name and tags every SnapshotManager entry written here.
   */
  private val apiName = this::class.java.simpleName

  /**
   * Asks CMS to close the shopper's active valet ticket.
   */
  @OptIn(ExperimentalStdlibApi::class)
  fun request(
      outcome: (Outcome) -> Unit
  ) {
    // When the token or shopper id is null, request returns before any call and outcome is never
    // invoked.
    val token: String = DataRepository.accessToken.value ?: return
    val shopperId: String = DataRepository.shopperId.value ?: return

    val request = TicketCloseActiveRequest(
        token = token,
        memberId = shopperId
    )

    val service = CMSManager.client.createService(ValetApi::class.java)
    service.closeActiveTicket(request)
        .enqueue(object : Callback<CloseTicketResponse> {

          override fun onResponse(
              call: Call<CloseTicketResponse>,
              response: Response<CloseTicketResponse>
          ) {
            // isSuccessful covers HTTP 200 to 299, and only that range reaches the branch that
            // clears the local ticket.
            when (response.isSuccessful) {
              false -> {
                val code: Int = response.code()
                val method: String = response.raw().request.method
                val url: String = response.raw().request.url.toString()
                val errorBody: ResponseBody? = response.errorBody()
                // The error is chosen in this order: no error body, any 5xx code, an empty body,
                // then the body parsed as GenericAPIException. For example, 503 gives "Server
                // Error" with "[503] " plus the reason phrase, and 404 with an empty body gives
                // "Error" with "[404]".
                val error: CMSManager.GenericError = if (errorBody == null) {
                  CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE")
                } else {
                  // OkHttp's ResponseBody.string() reads the body to its end and can be consumed
                  // once, so errorString is the only copy used below.
                  val errorString: String? = response.errorBody()?.string()
                  try {
                    SnapshotManager.logError(
                        apiName,
                        "$method $url",
                        request.toString(),
                        code.toString(),
                        errorString.toString(),
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )
                    if (response.code() >= 500) {
                      CMSManager.GenericError("Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                    } else if (errorString.isNullOrEmpty()) {
                      CMSManager.GenericError("Error", "[$code]", "__MISSING_ERROR_RESPONSE")
                    } else {
                      val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                      val jsonAdapter = moshi.adapter<GenericAPIException>()
                      // Moshi throws on malformed JSON, which sends control to the catch below.
                      val apiException: GenericAPIException? = jsonAdapter.fromJson(errorString)
                      if (apiException == null) {
                        CMSManager.GenericError("Error", errorString, "__MISSING_ERROR_RESPONSE")
                      } else {
                        CMSManager.GenericError(apiException.title, apiException.detail, apiException.errorCode)
                      }
                    }
                  } catch (e: Throwable) {
                    SnapshotManager.logError(
                        apiName,
                        "$method $url",
                        request.toString(),
                        code.toString(),
                        errorString.toString(),
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: ""
                    )
                    CMSManager.GenericError("Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                  }
                }
                // Only title and detail reach the caller, and the error code is dropped.
                outcome(Outcome.Failure(error.errorTitle, error.errorDetail))
              }
              // The response body is not read, so a 2xx status alone clears the ticket.
              true -> {
                // CMS confirmed active ticket is closed, so we set local variable "apiData.activeTicket" to null.
                CMSManager.apiData.activeTicket = null
                // Write "activeTicket" to disk again.
                CMSManager.saveData()
                outcome(Outcome.Success())
              }
            }
          }

          // Runs when no HTTP response arrives, such as on an I/O error, so the status column is
          // logged as "-".
          override fun onFailure(call: Call<CloseTicketResponse>, t: Throwable) {
            val method: String = call.request().method
            val url: String = call.request().url.toString()
            val errorMessage: String = t.localizedMessage ?: t.toString()
            SnapshotManager.logError(
                apiName,
                "$method $url",
                request.toString(),
                "-",
                errorMessage,
                DataRepository.accessToken.value ?: "",
                DataRepository.pushToken.value ?: ""
            )
            outcome(Outcome.Failure("Error", errorMessage))
          }

        })

  }

}
