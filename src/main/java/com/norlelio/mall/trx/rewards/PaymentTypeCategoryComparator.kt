/*
 * Orders payment types by category alone through compareValues, nulls first; types with equal
 * categories compare as equal.
 */
package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.manager_crm.PaymentType

import kotlin.comparisons.compareValues

class PaymentTypeCategoryComparator<T> (
) : Comparator<PaymentType> {
    override fun compare(pt1: PaymentType, pt2: PaymentType): Int {
        return compareValues( pt1.category, pt2.category)

    }
}
