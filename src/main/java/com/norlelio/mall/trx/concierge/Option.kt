/*
 * One answer choice; a non-null subQuestion nests a follow-up question.
 */
package com.norlelio.mall.trx.concierge

data class Option(
    val title: String,
    val code: String,
    val subQuestion: Question? = null,
)
