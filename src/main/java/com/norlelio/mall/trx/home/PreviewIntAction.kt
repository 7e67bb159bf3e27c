/*
 * Defines a shared no-op callback that accepts and ignores an Int.
 */
package com.norlelio.mall.trx.home

internal val PreviewIntAction: (Int) -> Unit = {}
