package com.norlelio.mall.trx.manager_mall

import kotlinx.serialization.Serializable

@Serializable
data class StructureHourTiming(
    val from: String?,
    val to: String?
) {
    /**
     * Returns null only when from is null; a null or partial to still renders, e.g. "12:00am".
     */
    fun getDisplayTime(): String? {
        if (from != null) {
            val fromLocalTime = from.split(":") //3:00
            val toLocalTime = to?.split(":") //5:00

            // from must be "H:MM": toInt and index 1 throw otherwise.
            val fromHour = fromLocalTime[0].toInt()
            val fromMinute = fromLocalTime[1]
            val fromAmPm = if (fromHour >= 12) "pm" else "am"
            // Example: "15:30" gives 3:30pm; hour 0 becomes 12am, 12 stays 12pm.
            val convertedFromHour = if (fromHour > 12) fromHour - 12 else if (fromHour == 0) 12 else fromHour

            val toHour = if (toLocalTime != null) toLocalTime.getOrNull(0)?.toInt() ?: 0 else 0
            val toMinute = if (toLocalTime != null) toLocalTime.getOrNull(1) ?: "00" else "00"
            val toAmPm = if (toHour >= 12) "pm" else "am"
            val convertedToHour = if (toHour > 12) toHour - 12 else if (toHour == 0) 12 else toHour

            return "${convertedFromHour}:${fromMinute}${fromAmPm} - ${convertedToHour}:${toMinute}${toAmPm}"
        }
        return null
    }
}
