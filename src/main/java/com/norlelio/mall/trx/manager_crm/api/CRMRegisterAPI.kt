/*
 * Registers a new shopper by posting sign-up details to v1/shoppers through Retrofit and reports
 * the result to the caller's callback as an Outcome. request fills one shared, object-level
 * Parameter instance, so each call overwrites the previous call's fields before the request is
 * enqueued. On success, the returned tokens and shopper id are written to both DataRepository and
 * SharedPreferences, and the user is marked logged in. On an HTTP error, the JSON body's
 * error_code, and sometimes its error_details, choose the title and message shown to the user. Any
 * parse exception falls back to an "Unknown Error" failure.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.norlelio.common72.Snapshot
import com.norlelio.common72.maskAll
import com.norlelio.common72.maskLast
import com.norlelio.common72.toString
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.SharedPreferences
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.Date

object CRMRegisterAPI {
	val apiName = this::class.java.simpleName

	/**
	 * Built from the Retrofit instance held by CRMManager, so the base URL and client setup come
	 * from there.
	 */
	private val manager = CRMManager.retrofit.create(Interface::class.java)
	/**
	 * One instance is reused by every request. Only device_token_type is fixed here, and nric is
	 * never assigned, so it stays null.
	 */
	val params = Parameter(
		null, null, null, null, null, null, null, null, null, null, null, "android", null
	)

	fun request(
		phoneNumber: String,
		otp: String,
		firstName: String,
		lastName: String,
		email: String,
		gender: String,
		password: String,
		postalCode: String,
		dob: Date?,
		outcome: (Outcome) -> Unit
	) {
		// Only used as a label passed to Snapshot.apiError on HTTP errors.
		val methodName = Thread.currentThread().stackTrace[2].methodName // function that invoked this function
		// A number without a leading plus sign is read as Malaysian, so "0123456789" gives country
		// code 60 and national number 123456789. libphonenumber throws NumberParseException for
		// unparseable input, and it reaches the caller before any request is sent.
		val number = PhoneNumberUtil.getInstance().parse(phoneNumber, "MY")

		params.mobile_country_prefix = number.countryCode.toString()
		params.mobile = number.nationalNumber.toString()
		params.mobile_verification_otp = otp
		params.given_name = firstName
		params.family_name = lastName
		params.email = email
		params.gender = gender
		params.password = password
		params.postal_code = postalCode
		params.date_of_birth = dob?.let { it.toString("yyyy-MM-dd'T'HH:mm:ssZ") }
		params.device_token = DataRepository.pushToken.value ?: ""

		// The call is asynchronous: request returns at once, and outcome is invoked later from one
		// of the callbacks below.
		manager.api(params).enqueue(object : Callback<RegisterResult> {
			override fun onFailure(call: Call<RegisterResult>, t: Throwable) {
				// This is a transport-level failure with no HTTP code, so "-" is logged in the
				// code's place.
				val localizedMessage = t.localizedMessage ?: t.toString()
				// Never log the plain password
				val loggedParams = params.copy(password = params.password?.let { it.maskAll() })
				SnapshotManager.logError(apiName, "${call.request().method} ${call.request().url.toString()}", loggedParams.toString(), "-", localizedMessage, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
				outcome(Outcome.Failure(
					"Error",
					localizedMessage
				))
			}

			override fun onResponse(
				call: Call<RegisterResult>,
				response: Response<RegisterResult>
			) {
				if (response.isSuccessful) {
					val result = response.body()

					DataRepository.accessToken.value = result?.access_token
					DataRepository.refreshToken.value = result?.refresh_token
					// If the body is null, calling toString on the null value stores the text
					// "null" as the shopper id.
					DataRepository.shopperId.value = result?.shopper_id.toString()

					SharedPreferences.setAccessToken(result?.access_token)
					SharedPreferences.setRefreshToken(result?.refresh_token)
					SharedPreferences.setShopperId(result?.shopper_id.toString())
					SharedPreferences.setMobileNo(phoneNumber)

					DataRepository.isLoggedIn.value = true
					SharedPreferences.setLoggedIn(true)
					SnapshotManager.logLogin(result?.access_token ?: "", DataRepository.pushToken.value ?: "", phoneNumber, result?.shopper_id.toString())
					Snapshot.login(phoneNumber.maskLast(1), result?.access_token ?: "-")

					outcome(Outcome.Success())
				} else {
					// Masking the shared params before any logging keeps the plain password away
					// from both SnapshotManager and Snapshot.apiError. The next request call
					// overwrites it again.
					params.password = params.password!!.maskAll()
					val code = response.code()
					val errorBody = response.errorBody()?.string() ?: ""
					val method = response.raw().request.method
					val url = response.raw().request.url.toString()

					// Any exception in this block, such as a non-JSON body or a missing
					// error_message or error_code, lands in the catch branch.
					val failure = try {
						val errorMessage = JSONObject(errorBody).getString("error_message")
						val errorDetails = if (JSONObject(errorBody).isNull("error_details")) {
							JSONArray()
						} else {
							JSONObject(errorBody).getJSONArray("error_details")
						}
						val errorCode = JSONObject(errorBody).getString("error_code")
						if (errorBody != "Canceled") {
							SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
						}
						Snapshot.apiError(code, params, errorBody, errorMessage, methodName, apiName)

						when (errorCode) {
							"otpExpired", "mobileOtpNotMatched", "mobileOtpExpired" ->
								Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
							"wrongUsernameOrPassword" ->
								Outcome.Failure("The phone number or password is invalid", "Please check and try again.", code, errorCode)
							"paramValidationFailed" -> if (errorDetails.length() > 0) {
								// Only the first detail decides the message, so a first
								// error_field of "otp" yields the same Invalid OTP failure as
								// otpExpired.
								val err = errorDetails.get(0).toString()
								when (val errorField = JSONObject(err).getString("error_field")) {
									"otp" -> Outcome.Failure("Invalid OTP", "The OTP entered is incorrect.", code, errorCode)
									"refresh_token" -> Outcome.Failure("Session expired", JSONObject(err).getString("error_message"), code, errorCode, errorField)
									else -> Outcome.Failure("Error", JSONObject(err).getString("error_message"), code, errorCode)
								}
							} else {
								Outcome.Failure("Error", errorMessage, code, errorCode)
							}
							"shopperExist" -> if (errorDetails.length() > 0) {
								val errorFields = mutableListOf<String>()
								for (i in 0 until errorDetails.length()) {
									val err = errorDetails.get(i).toString()
									errorFields.add(JSONObject(err).getString("error_field"))
								}
								// Fields ["email", "mobile"] give the combined message in either
								// order. ["email"] alone falls through to the first-detail check
								// below and gives the email message.
								if (errorFields.containsAll(listOf("mobile", "email"))) {
									Outcome.Failure("Phone Number and Email Already In Use", "Please use another number and email or try signing in instead.", code, errorCode)
								} else {
									val err = errorDetails.get(0).toString()
									when (JSONObject(err).getString("error_field")) {
										"mobile" -> Outcome.Failure("Phone Number Already In Use.", "Please use another number or try signing in instead.", code, errorCode)
										"email" -> Outcome.Failure("Email Already In Use", "Please use another email or try signing in instead.", code, errorCode)
										else -> Outcome.Failure("Error encountered", JSONObject(err).getString("error_message"), code, errorCode)
									}
								}
							} else {
								Outcome.Failure("Error", errorMessage, code, errorCode)
							}
							else -> {
								Throwable(errorMessage).logError("parseProdigiousError")
								Outcome.Failure("Error", errorMessage, code, errorCode)
							}
						}
					} catch (e: Throwable) {
						// Logging is repeated here because a parse failure before the earlier
						// logging call means nothing has been logged yet.
						e.logError("parseProdigiousError")
						if (errorBody != "Canceled") {
							SnapshotManager.logError(apiName, "$method $url", params.toString(), code.toString(), errorBody, DataRepository.accessToken.value ?: "", DataRepository.pushToken.value ?: "")
						}
						Snapshot.apiError(code, params, errorBody, "Unknown Error", methodName, apiName)
						// No errorCode is available here, so the Failure carries only the HTTP
						// code.
						Outcome.Failure("Unknown Error", e.localizedMessage, code)
					}
					outcome(failure)
				}
			}
		})
	}

	/**
	 * This is the POST body, and device_token_type is its only non-nullable property.
	 */
	@kotlinx.serialization.Serializable
	data class Parameter (
		var mobile_country_prefix: String?,
		var mobile: String?,
		var mobile_verification_otp: String?,
		var given_name: String?,
		var family_name: String?,
		var email: String?,
		var gender: String?,
		var password: String?,
		var nric: String?,
		var postal_code: String?,
		var date_of_birth: String?,
		var device_token_type: String,
		var device_token: String?
	)

	interface Interface {
		@POST("v1/shoppers")
		fun api(@Body params: Parameter): Call<RegisterResult>
	}

	/**
	 * This is the success body. Its properties are non-nullable, but the body itself may be
	 * absent, so onResponse reads it through safe calls.
	 */
	data class RegisterResult(
		val access_token: String,
		val refresh_token: String,
		val shopper_id: String
	)
}
