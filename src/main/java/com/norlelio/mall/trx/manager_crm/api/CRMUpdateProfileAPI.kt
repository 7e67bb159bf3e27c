/*
 * Sends the user's edited profile to the CRM service with a PUT request and reports the result
 * through a callback. The server returns a Profile on success, and that Profile is stored in
 * DataRepository. Error bodies are mapped to an Outcome.Failure using their error_code and
 * error_details fields. request copies the Profile into the single shared params object and
 * enqueues the call, then returns without waiting. Exactly one of the two Retrofit callbacks runs
 * later and decides the Outcome. Error logging in both callbacks reads params as it stands when
 * the callback runs.
 */
package com.norlelio.mall.trx.manager_crm.api

import com.norlelio.common72.Snapshot
import com.norlelio.common72.toString
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.logError
import com.norlelio.snapshot.SnapshotManager
import kotlinx.serialization.Serializable
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT

object CRMUpdateProfileAPI {

    /**
     * The object's simple class name, passed as the API name to every logging call below.
     */
    private val apiName = javaClass.simpleName
    /**
     * Retrofit builds the implementation of Interface once, when the object is first used, from
     * CRMManager's configured instance.
     */
    private val manager = CRMManager.retrofit.create( Interface::class.java )
    /**
     * One mutable instance that starts with every field null. Each request overwrites all ten
     * fields, so no value carries over from an earlier call.
     */
    val params = Parameter( null, null, null, null, null, null, null, null, null, null )

    fun request (
        updatedProfile: Profile,
        outcome: (Outcome) -> Unit
    ) {

        // Read synchronously before enqueueing, because the callbacks run later on a different
        // stack. Index 2 picks a frame above this method, and which method that is depends on the
        // runtime's frame layout.
        val functionName = Thread.currentThread().stackTrace[2].methodName

        params.given_name = updatedProfile.given_name
        params.family_name = updatedProfile.family_name
        params.gender = updatedProfile.gender
        // A null date of birth is sent as null; otherwise the date is formatted with the given
        // pattern, including a zone offset.
        params.date_of_birth = updatedProfile.dob?.let { it.toString( "yyyy-MM-dd'T'HH:mm:ssZ" ) }
        params.email = updatedProfile.email
        params.postal_code = updatedProfile.postalCode
        params.address = updatedProfile.address
        params.country = updatedProfile.country
        params.state = updatedProfile.state
        params.city = updatedProfile.city

        // The call is asynchronous. Every normal path through the callbacks ends by calling
        // outcome once.
        manager.api( params ).enqueue( object : Callback< Profile > {

            // Retrofit calls this when no HTTP response was obtained, so there is no status code
            // or error body to parse.
            override fun onFailure( call: Call< Profile>, t: Throwable ) {

                val httpMethod = call.request().method
                val httpUrl = call.request().url.toString()
                // localizedMessage can be null; toString still yields at least the exception's
                // class name.
                val errorMessage = t.localizedMessage ?: t.toString()
                // Missing tokens are logged as empty strings rather than null.
                val tkn = DataRepository.accessToken.value ?: ""
                val pushTkn = DataRepository.pushToken.value ?: ""

                // The fourth argument is the status-code slot. Since no response exists here, "-"
                // is passed.
                SnapshotManager.logError (
                    apiName,
                    "$httpMethod $httpUrl",
                    "$params",
                    "-",
                    errorMessage,
                    tkn,
                    pushTkn,
                )

                outcome( Outcome.Failure( "Error", errorMessage ) )
            }

            override fun onResponse (
                call: Call< Profile >,
                response: Response<Profile>
            ) {
                // isSuccessful covers status codes 200 to 299.
                if ( response.isSuccessful ) {

                    // The body can be null (for example, with an empty response), and that null is
                    // stored as is while Success is still reported.
                    val data = response.body()
                    DataRepository.profile.value = data
                    outcome( Outcome.Success() )
                }
                else {

                    val errorCode = response.code()
                    // string() consumes the error body, so it is read once here and reused. A
                    // missing body becomes "", which makes the JSON parse below throw and moves
                    // control to the catch block.
                    val errorBody = response.errorBody()?.string() ?: ""
                    val httpMethod = response.raw().request.method
                    val httpUrl = response.raw().request.url.toString()
                    // A body of exactly "Canceled" suppresses only the SnapshotManager log;
                    // Snapshot.apiError still runs.
                    val isCancel = errorBody == "Canceled"
                    val tkn = DataRepository.accessToken.value ?: ""
                    val pushTkn = DataRepository.pushToken.value ?: ""

                    // Becomes true only after both logs have run, so the catch block logs only
                    // failures that happened before this point.
                    var isErrorLogged = false
                    // try/catch is used as an expression: the value of the when, or of the catch
                    // block, becomes the Outcome.
                    val parsedProdigiousError = try {

                        // getString throws if error_message is missing, sending control to the
                        // catch block before anything is logged.
                        val errorMessage = JSONObject( errorBody ).getString( "error_message" )
                        // org.json's isNull is true for a missing key as well as an explicit null,
                        // so either case gives an empty array. A non-array value makes
                        // getJSONArray throw.
                        val errorDetails = if ( JSONObject( errorBody ).isNull( "error_details" ) ) JSONArray( ) else JSONObject( errorBody ).getJSONArray( "error_details" )

                        if ( !isCancel ) SnapshotManager.logError(
                            apiName,
                            "$httpMethod $httpUrl",
                            "$params",
                            errorCode.toString(),
                            errorBody,
                            tkn,
                            pushTkn,
                        )

                        Snapshot.apiError( errorCode, params, errorBody, errorMessage, functionName, apiName )
                        isErrorLogged = true

                        // Read after logging, so a missing error_code still reaches the catch
                        // block, but with isErrorLogged already true.
                        val errorCodeProdigious = JSONObject( errorBody ).getString( "error_code" )

                        // Several codes deliberately produce the same OTP message. Codes not
                        // listed fall through to the generic else branch.
                        when ( errorCodeProdigious ) {

                            "wrongUsernameOrPassword" -> Outcome.Failure(
                                "The phone number or password is invalid",
                                "Please check and try again.",
                                errorCode,
                                errorCodeProdigious,
                            )

                            "otpExpired" -> Outcome.Failure(
                                "Invalid OTP",
                                "The OTP entered is incorrect.",
                                errorCode,
                                errorCodeProdigious,
                            )

                            "paramValidationFailed" -> if ( errorDetails.length( ) > 0 ) {

                                // Only the first entry in error_details decides the message, even
                                // if several are present.
                                val errorField = JSONObject( errorDetails[ 0 ].toString( ) ).getString( "error_field" )

                                when ( errorField ) {

                                    "otp" -> Outcome.Failure(
                                        "Invalid OTP",
                                        "The OTP entered is incorrect.",
                                        errorCode,
                                        errorCodeProdigious,
                                    )

                                    "refresh_token" -> Outcome.Failure(
                                        "Session expired",
                                        JSONObject( errorDetails[ 0 ].toString( ) ).getString( "error_message" ),
                                        errorCode,
                                        errorCodeProdigious,
                                        errorField,
                                    )

                                    else -> Outcome.Failure(
                                        "Error",
                                        JSONObject( errorDetails[ 0 ].toString( ) ).getString( "error_message" ),
                                        errorCode,
                                        errorCodeProdigious,
                                    )
                                }
                            }
                            else {
                                // With no details, the top-level error_message is shown.
                                Outcome.Failure( "Error", errorMessage, errorCode, errorCodeProdigious )
                            }

                            "shopperExist" -> if ( errorDetails.length( ) > 0 ) {

                                // Every entry's error_field is collected, so a combined conflict
                                // can be detected wherever it appears in the array.
                                val errorFields = mutableListOf< String >( )
                                for ( i in 0 until errorDetails.length() ) {
                                    val ef = JSONObject( errorDetails[ i ].toString( ) ).getString( "error_field" )
                                    errorFields.add( ef )
                                }

                                // For example, fields ["email","mobile"] give the combined
                                // message. Fields ["postal_code","mobile"] skip the combined
                                // branch, and the first entry, postal_code, falls to the generic
                                // else with its own message.
                                if (
                                    errorFields.containsAll( listOf( "mobile", "email" ) )
                                ) Outcome.Failure(
                                    "Phone Number and Email Already In Use",
                                    "Please use another number and email or try signing in instead.",
                                    errorCode,
                                    errorCodeProdigious,
                                )
                                else when ( JSONObject( errorDetails[ 0 ].toString( ) ).getString( "error_field" ) ) {

                                    "mobile" -> Outcome.Failure(
                                        "Phone Number Already In Use.",
                                        "Please use another number or try signing in instead.",
                                        errorCode,
                                        errorCodeProdigious,
                                    )

                                    "email" -> Outcome.Failure(
                                        "Email Already In Use",
                                        "Please use another email or try signing in instead.",
                                        errorCode,
                                        errorCodeProdigious,
                                    )

                                    else -> Outcome.Failure(
                                        "Error encountered",
                                        JSONObject( errorDetails[ 0 ].toString( ) ).getString( "error_message" ),
                                        errorCode,
                                        errorCodeProdigious,
                                    )
                                }

                            }
                            else {
                                Outcome.Failure( "Error", errorMessage, errorCode, errorCodeProdigious )
                            }

                            "mobileOtpNotMatched" -> Outcome.Failure(
                                "Invalid OTP",
                                "The OTP entered is incorrect.",
                                errorCode,
                                errorCodeProdigious,
                            )

                            "mobileOtpExpired" -> Outcome.Failure(
                                "Invalid OTP",
                                "The OTP entered is incorrect.",
                                errorCode,
                                errorCodeProdigious,
                            )

                            else -> {

                                // Unrecognised codes are logged under the tag parseProdigiousError
                                // before the server's message is passed on.
                                Throwable( errorMessage ).logError("parseProdigiousError")

                                Outcome.Failure( "Error", errorMessage, errorCode, errorCodeProdigious )
                            }
                        }
                    }
                    catch ( t: Throwable ) {

                        // Reached on malformed JSON, a missing key, or a non-array error_details.
                        t.logError("parseProdigiousError")

                        // The isErrorLogged check prevents a second log when parsing failed after
                        // the first log had already been written.
                        if ( !isCancel && !isErrorLogged ) SnapshotManager.logError(
                            apiName,
                            "$httpMethod $httpUrl",
                            "$params",
                            errorCode.toString(),
                            errorBody,
                            tkn,
                            pushTkn,
                        )

                        if ( !isErrorLogged ) Snapshot.apiError( errorCode, params, errorBody, "Unknown Error", functionName, apiName )
                        // The message here comes from the parse exception, not the server. No
                        // error_code is attached.
                        Outcome.Failure( "Unknown Error", t.localizedMessage, errorCode )
                    }

                    // Delivered outside the try, so a failure inside a caller's outcome handler is
                    // not caught by the parser's catch block.
                    outcome( parsedProdigiousError )
                }
            }
        } )
    }

    /**
     * Properties are mutable so that the shared params instance can be refilled on every request.
     */
    @Serializable
    data class Parameter (
        var given_name: String?,
        var family_name: String?,
        var gender: String?,
        var date_of_birth: String ?,
        var email: String?,
        var postal_code: String?,
        var address: String?,
        var country: String?,
        var state: String?,
        var city: String?,
    )

    /**
     * The relative path v1/me is resolved against CRMManager.retrofit's base URL. The body is a
     * Parameter and the reply is read as a Profile.
     */
    interface Interface {
        @PUT( "v1/me" )
        fun api(
            @Body params: Parameter,
        ): Call< Profile >
    }
}
