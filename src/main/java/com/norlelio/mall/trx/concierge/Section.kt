/*
 * Groups an ordered list of questions and holds nothing else.
 */
package com.norlelio.mall.trx.concierge

data class Section(
    val questions: List<Question>,
)
