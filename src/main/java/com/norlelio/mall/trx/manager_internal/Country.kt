/*
 * A country as an id and a name; as a data class, equality compares both.
 */
package com.norlelio.mall.trx.manager_internal

data class Country(val id: String, val name: String)
