/*
 * Holds one nullable category id in a value-compared data class.
 */
package com.norlelio.mall.trx.directory

data class DirectoryListArgs(val categoryId: String?)
