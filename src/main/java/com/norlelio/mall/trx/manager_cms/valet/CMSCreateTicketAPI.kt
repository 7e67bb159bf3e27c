/*
 * Uploads a photo of a valet ticket with the shopper's profile and membership data so that CMS
 * opens a ticket, then reports through an Outcome callback. request reads the token, shopper id,
 * name, phone and tier from DataRepository, wraps the image bytes as a multipart part and enqueues
 * ValetApi.createTicket on a service built by CMSManager.client. A 2xx response stores the
 * returned ticket in CMSManager.apiData.activeTicket, the value CMSConfirmPickUpAPI later clears,
 * and persists it with saveData. Non-2xx responses and transport failures are logged through
 * SnapshotManager and turned into Outcome.Failure.
 */
package com.norlelio.mall.trx.manager_cms.valet

import com.melviren.trx.apis.ValetApi
import com.melviren.trx.models.GenericAPIException
import com.melviren.trx.models.MemberTierEnum
import com.melviren.trx.models.TicketCreateResponse
import com.norlelio.mall.trx.manager_cms.CMSManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object CMSCreateTicketAPI {
  /**
   * Holds the object's simple class name, which tags every log entry written here.
   */
  private val apiName = this::class.java.simpleName

  /**
   * Sends image file and other data to CMS to create a valet ticket.
   */
  @OptIn(ExperimentalStdlibApi::class)
  fun request(
      imageFile: ByteArray,
      outcome: (Outcome) -> Unit
  ) {
    // A missing token, shopper id, profile name, membership tier or phone number returns early,
    // before any call and without invoking outcome.
    val token: String = DataRepository.accessToken.value ?: return
    val shopperId: String = DataRepository.shopperId.value ?: return
    val memberName: String = DataRepository.profile.value?.name ?: return
    val memberTier: MemberTierEnum = DataRepository.membership.value?.getMembershipEnum() ?: return
    val memberPhone: String = DataRepository.profile.value?.phoneNumber ?: return
    // The push token is the only optional value, and a missing one is sent as "-" in the fcmToken
    // field.
    val pushToken: String = DataRepository.pushToken.value ?: "-"

    // The raw image bytes become the part body with content type multipart/form-data, sent under
    // form field "ticket" with file name "valet-ticket.jpeg".
    val requestBody: RequestBody = imageFile.toRequestBody("multipart/form-data".toMediaTypeOrNull())
    val requestPart = MultipartBody.Part.createFormData(
        name = "ticket",
        filename = "valet-ticket.jpeg",
        body = requestBody
    )
    // The tier goes out as MemberTierEnum.value, and the other fields are the values captured
    // above, not re-read later.
    val call = CMSManager.client.createService(ValetApi::class.java)
        .createTicket(
            token = token,
            ticket = requestPart,
            name = memberName,
            phoneNumber = memberPhone,
            memberId = shopperId,
            memberTier = memberTier.value,
            fcmToken = pushToken
        )
    call.enqueue(object : Callback<TicketCreateResponse> {
      override fun onResponse(
          call: Call<TicketCreateResponse>,
          response: Response<TicketCreateResponse>
      ) {
        when (response.isSuccessful) {
          false -> {
            // Logs for HTTP errors carry only the shopper id as parameters, while onFailure logs
            // the full field set.
            val params = "shopperId: $shopperId"
            val code: Int = response.code()
            val method: String = response.raw().request.method
            val url: String = response.raw().request.url.toString()
            val errorBody: ResponseBody? = response.errorBody()
            // The error is chosen in this order: no error body, 5xx, empty body, parsed JSON. For
            // example, 500 gives "Server Error" with "[500] " plus the reason phrase, and 422 with
            // a JSON body gives that body's title, detail and errorCode.
            val error: CMSManager.GenericError = if (errorBody == null) {
              CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.", "__MISSING_ERROR_RESPONSE")
            } else {
              // ResponseBody.string() consumes the body, so it is read once here and reused for
              // logging and parsing.
              val errorString: String? = response.errorBody()?.string()
              try {
                SnapshotManager.logError(
                    apiName,
                    "$method $url",
                    params,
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
                  // When the JSON is malformed, Moshi throws and control goes to the catch, which
                  // reports "Server Error" with the status code.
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
                    params,
                    code.toString(),
                    errorString.toString(),
                    DataRepository.accessToken.value ?: "",
                    DataRepository.pushToken.value ?: ""
                )
                CMSManager.GenericError("Server Error", "[$code] ${response.message()}", "__MISSING_ERROR_RESPONSE")
              }
            }
            // Only title and detail are passed on, and the parsed errorCode is not.
            outcome(Outcome.Failure(error.errorTitle, error.errorDetail))
          }

          true -> {
            // A null body sets activeTicket to null, so a 2xx response without a body still
            // reports Success but leaves no stored ticket.
            CMSManager.apiData.activeTicket = response.body()?.ticket
            // Save apiData to disk.
            CMSManager.saveData()
            outcome(Outcome.Success())
          }
        }
      }

      /**
       * It's safe to assume non-null values below, because function "request" has null-checks
       * that return if values do not exist for shopperId, memberName, phoneNumber, memberTier.
       */
      override fun onFailure(
          call: Call<TicketCreateResponse>,
          t: Throwable
      ) {
        // These values are the locals captured when request ran, so they match what was sent even
        // if DataRepository has changed since.
        val params = "token: $token, memberName: $memberName, memberPhone: $memberPhone" +
            ", shopperId: $shopperId, memberTier: ${memberTier.value}, pushToken: $pushToken"
        // No response exists on this path, so the method and URL come from the call's own request.
        val method: String = call.request().method
        val url: String = call.request().url.toString()
        val errorMessage: String = t.localizedMessage ?: t.toString()
        SnapshotManager.logError(
            apiName,
            "$method $url",
            params,
            "-",
            errorMessage,
            DataRepository.accessToken.value ?: "",
            DataRepository.pushToken.value ?: ""
        )
        // The failure title is always "Error" here, and the detail is the throwable's localized
        // message, or its toString() when that is null.
        outcome(Outcome.Failure("Error", errorMessage))
      }
    })
  }

}
