/*
 * Sends one coupon-use request to a CRM REST endpoint and reports the result through a callback.
 * The object builds its Retrofit service from CRMManager.retrofit, declares the request and
 * response shapes, and keeps one shared Parameter that request overwrites before copying. On
 * success the callback receives Outcome.Success and the usage transaction number. On a network
 * failure or a non-success status it logs the call and passes an Outcome.Failure with a null
 * number. Error bodies are read as JSON with error_message, error_details and error_code, and
 * known codes map to user-facing titles and messages.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import com.squareup.moshi.Json
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

object CRMUseCouponAPI {
	/**
	 * The relative path is resolved against the base URL of CRMManager.retrofit, and the body is
	 * serialized from Parameter.
	 */
	interface Interface {
		@POST("v1/me/coupon_wallet/use_coupon")
		fun api(@Body params: Parameter): Call<Result>
	}

	/**
	 * Both fields are var so the shared instance below can be refilled on each request.
	 */
	@Serializable data class Parameter (
		@Json(name="store_qr")	var storeQr: String?,
		var coupons: List<CouponSerialNo>
	)

	/**
	 * Response body; usage_transaction_no arrives as transactionNo and is the only field passed on
	 * to the caller.
	 */
	data class Result (
		@Json(name="usage_transaction_no") val transactionNo: String,
		val coupons: List<ResultCoupon>
	)

	@Serializable data class CouponSerialNo (
		@Json(name="coupon_serial_no") val couponSerialNo: String
	)

	data class ResultCoupon (
		@Json(name="coupon_serial_no") val couponSerialNo: String,
		@Json(name="name") val name: String,
		val description: String,
		@Json(name="terms_and_conditions") val terms: String?
	)

	/**
	 * Built once, when the object is first initialized, and reused by every request.
	 */
	private val manager = CRMManager.retrofit.create(Interface::class.java)
	/**
	 * Log tag for every SnapshotManager and Snapshot call made here.
	 */
	private val apiName = this.javaClass.simpleName
	/**
	 * One instance is shared by every call. Each request overwrites both fields before sending,
	 * and each call sends and logs its own copy.
	 */
	val params = Parameter(null, listOf())

	fun request(storeQr: String, couponNo: String, outcome: (Outcome, String?) -> Unit) {
		// Reads a method name from a frame of the current stack; it is only passed to
		// Snapshot.apiError.
		val methodName = Thread.currentThread().stackTrace[2].methodName
		params.apply {
			this.storeQr = storeQr
			this.coupons = listOf(CouponSerialNo(couponNo))
		}
		// This local shadows the field, so both callbacks log the copy and not the shared instance
		// that a later request may refill.
		val params = this.params.copy()
		manager.api(params).enqueue(object: Callback<Result?> {
			override fun onFailure(call: Call<Result?>, t: Throwable) {
				// Missing tokens are logged as empty strings.
				SnapshotManager.logError(apiName, call.request().method + " " + call.request().url.toString(), params.toString(), "-", t.localizedMessage ?: t.toString(), DataRepository.accessToken.value?:"", DataRepository.pushToken.value?:"")
					outcome(Outcome.Failure("Error", t.localizedMessage), null)
			}

			override fun onResponse(call: Call<Result?>, response: Response<Result?>) {
				if(response.isSuccessful) {
					// A successful status with an empty body still reports Success, with a null
					// transaction number.
					outcome(Outcome.Success(), response.body()?.transactionNo)

				} else {
					val errorCode = response.code()
					// With no error body this is an empty string, so the first JSONObject call
					// throws and the catch below builds the result.
					val error = response.errorBody()?.string()?:""
					val method = response.raw().request.method
					val url = response.raw().request.url.toString()

					// Each return builds the failure handed to the callback; any JSON exception in
					// the try goes to the catch instead.
					fun parseProdigiousError(): Outcome.Failure {
						var code: String? = null
						var message: String? = null
						var errorDetails = JSONArray()
						try {
							message = JSONObject(error).getString("error_message")
							// isNull is true for an absent key as well as a JSON null, so
							// error_details may be missing without an exception.
							errorDetails = if(JSONObject(error).isNull("error_details")) {JSONArray()} else {JSONObject(error).getJSONArray("error_details")}
							// Read before logging, so a missing code is logged once, by the catch.
							code = JSONObject(error).getString("error_code")
							// A body of exactly "Canceled" is not sent to SnapshotManager, though
							// Snapshot.apiError still records it.
							val isCanceled = error.toString() == "Canceled"
							if (!isCanceled) {
								SnapshotManager.logError(apiName, "$method $url", params.toString(), errorCode.toString(), error.toString(), DataRepository.accessToken.value?:"", DataRepository.pushToken.value?:"")
							}
							Snapshot.apiError(errorCode, params, error.toString(), message, methodName, apiName)
							when (code) {
								"shopperExist" -> {
									if (errorDetails.length() > 0) {
										val errorFields = mutableListOf<String>()
										for (i in 0 until errorDetails.length()) {
											val item = errorDetails.get(i).toString()
											val eField = JSONObject(item).getString("error_field")
											errorFields.add(eField)
										}

										// For example, details naming both mobile and email give
										// the combined message; with only one of them, the first
										// entry decides below.
										if (errorFields.containsAll(listOf("mobile", "email"))) {
											return Outcome.Failure(
												"Phone Number and Email Already In Use",
												"Please use another number and email or try signing in instead.",
												errorCode, code
											)
										} else {
											// Only the first detail is examined here, whatever the
											// others hold.
											val item = errorDetails.get(0).toString()

											return when (JSONObject(item).getString("error_field")) {
												"mobile" -> {
													Outcome.Failure(
														"Phone Number Already In Use.",
														"Please use another number or try signing in instead.",
														errorCode, code
													)
												}
												"email" -> {
													Outcome.Failure(
														"Email Already In Use",
														"Please use another email or try signing in instead.",
														errorCode, code
													)
												}
												else -> {
													Outcome.Failure(
														"Error encountered",
														JSONObject(item).getString("error_message"),
														errorCode, code
													)
												}
											}
										}
									}
									// Reached when shopperExist has no details; the server message
									// is used as is.
									return Outcome.Failure("Error", message, errorCode, code)

								}
								"wrongUsernameOrPassword" -> {
									return Outcome.Failure(
										"The phone number or password is invalid",
										"Please check and try again.",
										errorCode, code
									)
								}
								"mobileOtpExpired", "mobileOtpNotMatched", "otpExpired" -> {
									return Outcome.Failure(
										"Invalid OTP",
										"The OTP entered is incorrect.",
										errorCode, code
									)
								}
								"paramValidationFailed" -> {
									if (errorDetails.length() > 0) {
										val item = errorDetails.get(0).toString()

										return when (val eField =
											JSONObject(item).getString("error_field")) {
											"otp" -> {
												Outcome.Failure(
													"Invalid OTP",
													"The OTP entered is incorrect.",
													errorCode, code
												)
											}
											"refresh_token" -> {
												// Only this case passes the field name as an extra
												// argument, so the caller can tell an expired
												// refresh token apart.
												Outcome.Failure(
													"Session expired",
													JSONObject(item).getString("error_message"),
													errorCode, code, eField
												)
											}
											else -> {
												Outcome.Failure(
													"Error",
													JSONObject(item).getString("error_message"),
													errorCode, code
												)
											}
										}
									}

									return Outcome.Failure("Error", message, errorCode, code)
								}
								else -> {
									// Unrecognised codes are also logged, then passed through with
									// the server message.
									Throwable(message).logError("parseProdigiousError")
									return Outcome.Failure("Error", message, errorCode, code)
								}
							}
						} catch(eParse: Throwable) {
							eParse.logError("parseProdigiousError")

							if(error.toString() == "Canceled") {
								// ignore, do nothing
							} else {
								SnapshotManager.logError(apiName, "$method $url", params.toString(), errorCode.toString(), error.toString(), DataRepository.accessToken.value?:"", DataRepository.pushToken.value?:"")
							}
							Snapshot.apiError(errorCode, params, error.toString(), "Unknown Error", methodName, apiName)
							// No error code is passed here, since parsing may have failed before
							// it was read.
							return Outcome.Failure("Unknown Error", eParse.localizedMessage, errorCode)
						}
					}
					// The transaction number is null on every failure.
					outcome(parseProdigiousError(), null)
				}
			}
		})
	}

}
