/*
 * Gives the opening hours screen one shop, looked up by the argument's shopId in
 * DataRepository.locations, and today's day of week.
 */
package com.norlelio.mall.trx.directory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.navigation.directory.OpeningHours
import com.norlelio.mall.trx.services.DataRepository
import java.util.Calendar

class OpeningHoursViewModel(args: OpeningHours.OpeningHoursArgs) : ViewModel() {
    /**
     * Looked up once, so a missing id or unloaded locations leaves null.
     */
    private val shop: MutableLiveData<Location?> = MutableLiveData(shops.value?.get(args.shopId))
    /**
     * Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7).
     */
    private val dayOfWeekToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
    private val shops: MutableLiveData<Map<String, Location>> get() = DataRepository.locations

    fun getShop(): MutableLiveData<Location?> {
        return shop
    }

    fun getDayOfWeekToday(): Int {
        return dayOfWeekToday
    }
}
