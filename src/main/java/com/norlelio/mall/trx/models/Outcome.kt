/*
 * Models an operation's result as either a Success with an optional message or a Failure with
 * optional title, message, response code, error code and field.
 */
package com.norlelio.mall.trx.models

sealed class Outcome {
    data class Success(val message: String? = null): Outcome()
    data class Failure(
        val title: String? = null,
        val message: String? = null,
        val responseCode: Int? = null,
        val errorCode: String? = null,
        val errorField: String? = null
    ): Outcome()

    /**
     * Both flags are plain type checks, so a Failure never reports isSuccess.
     */
    val isSuccess get() = this is Success
    val isFailure get() = this is Failure
}
