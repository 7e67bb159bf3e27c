/*
 * Seeds the repository's states from the fixed Malaysian list and its countries from a lookup made
 * at call time.
 */
package com.norlelio.mall.trx.manager_internal

import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.getAllCountriesFromOS

object InternalManager {
    fun loadData() {
        DataRepository.states.value = malaysiaStates
        DataRepository.countries.value = getAllCountriesFromOS()
    }
}
