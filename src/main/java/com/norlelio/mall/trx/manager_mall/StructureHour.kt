/*
 * Holds one serializable StructureHourTiming for each weekday and turns the entry for the current
 * day into a display string starting with "Today, ". The weekday is read from a default Calendar
 * at call time, so the result can change across midnight.
 */
package com.norlelio.mall.trx.manager_mall

import java.util.Calendar
import kotlinx.serialization.Serializable

@Serializable
data class StructureHour(
    val sunday: StructureHourTiming,
    val monday: StructureHourTiming,
    val tuesday: StructureHourTiming,
    val wednesday: StructureHourTiming,
    val thursday: StructureHourTiming,
    val friday: StructureHourTiming,
    val saturday: StructureHourTiming,
) {

    /**
     * To get current day's opening hour
     *
     * @return StructureHourTiming?
     */
    private fun getOpeningHourToday(): StructureHourTiming? {
        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); for example, on a Wednesday
        // the wednesday field is returned.
        return when (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> sunday
            Calendar.MONDAY -> monday
            Calendar.TUESDAY -> tuesday
            Calendar.WEDNESDAY -> wednesday
            Calendar.THURSDAY -> thursday
            Calendar.FRIDAY -> friday
            Calendar.SATURDAY -> saturday
            else -> null // never going to get here!
        }
    }

    /**
     * Get display time for today
     *
     * @return String
     */
    fun getDisplayTimeToday(): String {
        // A null from either the day lookup or getDisplayTime gives "Today, ---".
        return "Today, ${getOpeningHourToday()?.getDisplayTime() ?: "---"}"
    }
}
