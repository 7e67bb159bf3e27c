/*
 * Top-level read-only list of eight AbuzzFloor values, each built from three strings.
 */
package com.norlelio.mall.trx.manager_mall

/**
 * Entries keep their declaration order and are not sorted by the first string.
 */
val levels: List<AbuzzFloor> = listOf(
    AbuzzFloor("337", "B2", "Basement 2"),
    AbuzzFloor("675", "B1", "Basement 1"),
    AbuzzFloor("1012", "CC", "Concourse"),
    AbuzzFloor("1350", "GF", "Ground"),
    AbuzzFloor("1687", "L1", "Level 1"),
    AbuzzFloor("2025", "L2", "Level 2"),
    AbuzzFloor("2362", "L3", "Level 3"),
    AbuzzFloor("1150", "TRX", "TRX")
)
