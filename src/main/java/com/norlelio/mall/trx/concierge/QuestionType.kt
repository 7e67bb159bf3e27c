/*
 * Fixed set of categories a Question is tagged with through type.
 */
package com.norlelio.mall.trx.concierge

enum class QuestionType {
    WHEN,
    WHO,
    INTENTION,
    DURATION,
    FAMILIES,
    SHOPPING,
    OTHER,
}
