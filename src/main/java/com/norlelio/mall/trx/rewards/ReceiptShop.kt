package com.norlelio.mall.trx.rewards

/**
 * The shop picked for a receipt submission; submitReceipt matches it to a store by name.
 */
data class ReceiptShop(
    val id: String,
    val name: String,
)
