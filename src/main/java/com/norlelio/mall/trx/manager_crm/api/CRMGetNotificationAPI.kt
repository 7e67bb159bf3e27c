/*
 * Fetches one notification by id over Retrofit and reports the result through an Outcome callback.
 * On success the fetched notification replaces the entry with the same id in a list copied from
 * DataRepository's cached notifications, and that list is stored on CRMManager.apiData and
 * persisted with saveData. On an HTTP error the JSON body is read for error_code, error_message
 * and error_details, logged, and mapped to a user-facing Failure; a body that cannot be parsed
 * becomes an "Unknown Error" Failure. Transport failures are logged and reported as a plain
 * Failure.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Notification
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

object CRMGetNotificationAPI {

    /**
     * Simple class name of this object, passed as the API tag in every log and snapshot call.
     */
    private val apiName = this::class.java.simpleName

	interface Interface {

		@GET("v1/me/notifications/{notificationId}")
		fun api(
			@Path("notificationId")	notificationId				: String
		): Call<Notification>
	}
	/**
	 * Proxy created once, on first use of this object, from CRMManager's shared Retrofit instance.
	 */
	private val manager : Interface = CRMManager.retrofit.create(Interface::class.java)

	fun request(notificationId: String, outcome			: (Outcome) -> Unit) {

		// Name of the calling method, reported with API errors
		val methodName = Thread.currentThread().stackTrace[2].methodName
		val call = manager.api(notificationId)
		// Runs asynchronously; each path through either callback calls outcome exactly once.
		call.enqueue(object : Callback<Notification> {

			override fun onResponse(
				call		: Call<Notification>,
				response	: Response<Notification>
			) {
				if( response.isSuccessful ) {
					response.body()?.let {
						// Replace the cached notification with the fetched one
						val snaps =
							DataRepository.notifications.value?.values?.toMutableList()
						// If there is no cached map, nothing is written or saved; if the id is not
						// in the list, index is -1 and the list is saved unchanged.
						snaps?.let { notList ->
							val index = notList.indexOfFirst { it.id == notificationId }
							if( index >= 0 )
								notList[index] = it
							CRMManager.apiData.notifications = notList
							CRMManager.saveData()
						}
					}
					// Success is reported even when the response body is null.
					outcome(Outcome.Success())
				} else {
					val code	= response.code()
					// A missing error body becomes an empty string, which JSONObject rejects, so
					// that case ends in the catch branch.
					val body	= response.errorBody()?.string() ?: ""
					val method = response.raw().request.method
					val url = response.raw().request.url.toString()

					outcome(
						try {
							val msg = JSONObject(body).getString("error_message")
							// isNull is true for an absent or JSON-null key, so details is then an
							// empty array and later length checks skip it.
							val details = if( JSONObject(body).isNull("error_details") ) JSONArray() else JSONObject(body).getJSONArray("error_details")


							val cancelled = body == "Canceled"
							val code2 = JSONObject(body).getString("error_code")
							if( ! cancelled )

								SnapshotManager.logError(apiName, "$method $url", "null", code.toString(), body, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
							Snapshot.apiError(code, null, body, msg, methodName, apiName)
							// The value of this when is the Failure passed to outcome.
							when(code2) {
								"wrongUsernameOrPassword" -> {
									Outcome.Failure(
										"The phone number or password is invalid",
										"Please check and try again.",
										code,
										code2
									)
								}
								"otpExpired", "mobileOtpExpired", "mobileOtpNotMatched" -> {
									Outcome.Failure(
										"Invalid OTP",
										"The OTP entered is incorrect.",
										code,
										code2
									)
								}
								"paramValidationFailed" -> {
									// Only the first detail decides the message; with no details
									// the top-level error_message is shown.
									if( details.length() > 0 ) {

										val detail = details.get(0).toString()
										when(JSONObject(detail).getString("error_field")) {
											"refresh_token" -> {
												Outcome.Failure(
													"Session expired",
													JSONObject(detail).getString("error_message"),
													code, code2, "refresh_token"
												)
											}
											"otp" -> {
												Outcome.Failure(
													"Invalid OTP",
													"The OTP entered is incorrect.",
													code,
													code2
												)
											}
											else -> {
												Outcome.Failure(
													"Error",
													JSONObject(detail).getString("error_message"),
													code,
													code2
												)
											}
										}
									} else {
										Outcome.Failure(
											"Error",
											msg,
											code,
											code2
										)
									}
								}
								"shopperExist" -> {
									// Gathers every error_field so the combined message wins when
									// both fields clash; for example fields [mobile, email] give
									// the combined message, while [email] alone falls through to
									// the first-detail check and gives the email message.
									var fields = ArrayList<String>()
									for (i in 0 until details.length()) {
										val detailObj = details.get(i).toString()
										val field = JSONObject(detailObj).getString("error_field")
										fields.add(field)
									}
									when  {
										fields.containsAll(listOf("mobile", "email")) -> {
											Outcome.Failure(
												"Phone Number and Email Already In Use",
												"Please use another number and email or try signing in instead.",
												code, code2
											)
										}
										else -> {
											if( details.length() > 0 ) {

												val detail = details.get(0).toString()
												when(JSONObject(detail).getString("error_field")) {
													"mobile" -> {
														Outcome.Failure(
															"Phone Number Already In Use.",
															"Please use another number or try signing in instead.",
															code, code2
														)
													}
													"email" -> {
														Outcome.Failure(
															"Email Already In Use",
															"Please use another email or try signing in instead.",
															code, code2
														)
													}

													else -> Outcome.Failure(
														"Error encountered",
														JSONObject(detail).getString("error_message"),
														code, code2
													)
												}
											} else {
												Outcome.Failure(
													"Error",
													msg,
													code,
													code2
												)
											}
										}
									}
								}
								else -> {

									// Unrecognised codes are logged and the server's error_message
									// is shown as is.
									Throwable(msg).logError("parseProdigiousError")
									Outcome.Failure(
										"Error",
										msg,
										code,
										code2
									)
								}
							}
						} catch (e : Throwable) {

							// Reached when the body is not JSON or lacks error_message or
							// error_code; the Failure then carries only the HTTP code and the
							// exception message.
							e.logError("parseProdigiousError")
							if( body != "Canceled" )
								SnapshotManager.logError(apiName, "$method $url", "null", code.toString(), body, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
							Snapshot.apiError(code, null, body, "Unknown Error", methodName, apiName)
							Outcome.Failure(
								"Unknown Error",
								e.localizedMessage,
								code
							)
						}
					)
				}
			}

			// No HTTP status exists here, so "-" is logged in the status field and the Failure
			// carries just the exception message.
			override fun onFailure(call: Call<Notification>, t: Throwable) {

				val method = call.request().method
				val url = call.request().url.toString()
				val error = t.localizedMessage ?: ""

				SnapshotManager.logError(apiName, "$method $url", "null", "-", error, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
				outcome(
					Outcome.Failure(
						"Error",
						error
					)
				)
			}
		})
	}
}
