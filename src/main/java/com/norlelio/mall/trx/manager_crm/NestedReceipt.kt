package com.norlelio.mall.trx.manager_crm

/**
 * Nested Receipt - all receipts within the same nested group.
 *
 * @param originalReceipt Group's original receipt
 * @param nestedReceipts Receipts within the group
 * @param latestReceipt Group's latest receipt
 */
data class NestedReceipt(
    val originalReceipt: Receipt,
    val nestedReceipts: List<Receipt>,
    val latestReceipt: Receipt
)
