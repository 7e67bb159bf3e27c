/*
 * A question whose options may each carry a subQuestion, forming a tree.
 */
package com.norlelio.mall.trx.concierge

data class Question(
    val title: String?,
    val options: List<Option>,
    val isMultiple: Boolean,
    val type: QuestionType,
)
