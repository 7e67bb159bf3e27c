/*
 * Submits a concierge booking for the signed-in shopper and reports the result through a callback.
 * request builds a BookingCreateRequest from shopper data in DataRepository and enqueues it on a
 * ConciergeApi service from CMSManager.client, so it returns before the server answers. Each path
 * through onResponse or onFailure calls outcome once, with booking ids only on success. Failed
 * replies and transport errors are also recorded through SnapshotManager.logError.
 */
package com.norlelio.mall.trx.manager_cms.concierge

import com.melviren.trx.apis.ConciergeApi
import com.melviren.trx.models.Booking
import com.melviren.trx.models.BookingCreateRequest
import com.melviren.trx.models.GenericAPIException
import com.norlelio.mall.trx.manager_cms.CMSManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.toOffsetDateTime
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Date

object CMSCreateBookingAPI {

    /**
     * Simple class name of this object, used as the tag for every logged error.
     */
    val apiName = this::class.java.simpleName

    /**
     * Nothing is returned directly; outcome receives Success with the created booking ids, or
     * Failure with a title and detail and null ids.
     */
    fun request(
        slotIds: List<Int>,
        date: Date,
        outcome: ((outcome: Outcome, bookingIds: List<Int>?) -> Unit)) {
        // If any required shopper value is still null, request returns without sending anything
        // and without ever calling outcome, so callers must not assume a reply will come.
        val accessToken = DataRepository.accessToken.value ?: return
        val shopperId = DataRepository.shopperId.value ?: return
        val name = DataRepository.profile.value?.name ?: return
        val membershipType = DataRepository.membership.value?.getMembershipEnum() ?: return
        val phoneNumber = DataRepository.profile.value?.phoneNumber ?: return
        val pushToken = DataRepository.pushToken.value

        // create booking
        val bookingRequest = BookingCreateRequest(
            token = accessToken,
            memberId = shopperId,
            memberName = name,
            memberPhone = phoneNumber,
            memberTier = membershipType,
            slotIds = slotIds,
            date = date.toOffsetDateTime(),
            fcmToken = pushToken
        )

        // perform request
        val client = CMSManager.client
        client.createService(ConciergeApi::class.java)
            .createBooking(bookingRequest)
            .enqueue(object : Callback<List<Booking>> {

                @OptIn(ExperimentalStdlibApi::class)
                override fun onResponse(
                    call: Call<List<Booking>>,
                    response: Response<List<Booking>>
                ) {
                    if (response.isSuccessful) {
                        // a missing body counts as no bookings
                        val bookings = response.body() ?: emptyList<Booking>()

                        // Only the ids of the returned bookings reach the caller; for example a
                        // body of two bookings with ids 7 and 9 yields [7, 9], and a missing body
                        // yields an empty list.
                        outcome(Outcome.Success(), bookings.map { it.id })
                    } else {
                        // access to all keys
                        val tag = apiName
                        val callMethod = response.raw().request.method
                        val callURL = response.raw().request.url.toString()
                        val debugInfo = bookingRequest.toString()
                        val errorCode = response.code()
                        val errorBody = response.errorBody()

                        // craft outcome
                        val e = if (errorBody == null) {
                            CMSManager.GenericError("Error", "Unknown error: missing ErrorResponse.",
                                "__MISSING_ERROR_RESPONSE")
                        } else {
                            // The body is read into a string once here and that string is reused
                            // for logging and parsing, since a response body stream can be
                            // consumed only once.
                            val errorContent = response.errorBody()?.string()
                            try {
                                // register error to be sent out later
                                SnapshotManager.logError(tag, "$callMethod $callURL", debugInfo,
                                    errorCode.toString(), errorContent.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "")

                                // Server-side codes skip parsing and use the HTTP status message,
                                // e.g. a 503 reply gives "Server Error" with "[503] Service
                                // Unavailable" when that is the reply's message.
                                if (response.code() >= 500) {
                                    CMSManager.GenericError("Server Error",
                                        "[$errorCode] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                                } else if (errorContent.isNullOrEmpty()) {
                                    // A 4xx reply with no content yields just the code, e.g.
                                    // "[404]".
                                    CMSManager.GenericError("Error", "[$errorCode]",
                                        "__MISSING_ERROR_RESPONSE")
                                } else {
                                    // parse the server's error description
                                    val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                                    val jsonAdapter = moshi.adapter<GenericAPIException>()
                                    // fromJson returns null only for a JSON null value; malformed
                                    // JSON throws and control goes to the catch below instead of
                                    // the null check.
                                    val apiError = jsonAdapter.fromJson(errorContent)
                                    if (apiError == null) {
                                        CMSManager.GenericError("Error", errorContent,
                                            "__MISSING_ERROR_RESPONSE")
                                    } else {
                                        // The server's own title and detail become the failure
                                        // text; its errorCode stays in this GenericError and is
                                        // not passed on to outcome.
                                        CMSManager.GenericError(apiError.title, apiError.detail,
                                            apiError.errorCode)
                                    }
                                }
                            } catch (ex: Throwable) {
                                // Reached when logging or parsing throws; if the first logError
                                // had already run, the same details are logged a second time
                                // before a generic server error is reported.
                                SnapshotManager.logError(tag, "$callMethod $callURL", debugInfo,
                                    errorCode.toString(), errorContent.toString(),
                                    DataRepository.accessToken.value ?: "",
                                    DataRepository.pushToken.value ?: "")
                                CMSManager.GenericError("Server Error",
                                    "[$errorCode] ${response.message()}", "__MISSING_ERROR_RESPONSE")
                            }
                        }

                        // respond to outcome
                        outcome(Outcome.Failure(e.errorTitle, e.errorDetail), null)

                    }
                }

                // Called when no HTTP reply arrived, such as a network failure or a cancelled
                // call; the failure is logged with "-" as the code and its message goes to the
                // caller.
                override fun onFailure(call: Call<List<Booking>>, t: Throwable) {
                    // access to all keys
                    val tag = apiName
                    val userMessage = t.localizedMessage ?: t.toString()
                    val callMethod = call.request().method
                    val callURL = call.request().url.toString()
                    val errorCode = "-"
                    val errorContent = userMessage

                    // register error to be sent out later
                    val errorRequest = "$callMethod $callURL"
                    val errorResponse = errorContent
                    val debugInfo = bookingRequest.toString()
                    SnapshotManager.logError(tag, errorRequest, debugInfo, errorCode, errorResponse,
                        DataRepository.accessToken.value ?: "",
                        DataRepository.pushToken.value ?: "")

                    // respond to outcome
                    outcome(Outcome.Failure("Error", userMessage), null)
                }
            })
    }
}
