/*
 * Defines a shared no-op callback that takes no arguments.
 */
package com.norlelio.mall.trx.home

internal val PreviewEmptyAction: () -> Unit = {}
