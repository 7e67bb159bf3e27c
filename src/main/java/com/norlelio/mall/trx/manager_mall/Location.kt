/*
 * Describes a serializable mall location whose computed properties derive floor labels, search
 * text and linked parking or service entries. Floor lookups match the last "_"-separated part of
 * geoId against the ids in levels. Parent and service lookups read the current values in
 * DataRepository, so they fall back to this location or null until data is loaded.
 */
package com.norlelio.mall.trx.manager_mall

import com.norlelio.mall.trx.services.DataRepository
import kotlinx.serialization.Serializable

@Serializable
data class Location(
    val type: LocationType,
    val id: String,
    val cellId: String?,
    val geoId: String?,
    var title: String?,
    val phone: String?,
    val categories: List<String>?,
    val code: String? = null,
    val tags: List<String>? = null,
    val groupId: String? = null,
    var description: String? = null,
    val logoUrl: String? = null,
    val bannerUrl: String? = null,
    val contact: LocationContact? = null
) {

    val isFacilities: Boolean
        get() = categories?.contains("facilities") == true

    val isGarden: Boolean
        get() = categories?.contains("garden") == true

    val isOpeningSoon: Boolean
        get() = tags?.contains("Opening Soon") ?: false

    // The level id is the last "_"-separated part of the geo id
    val level: String?
        get() {
            if (geoId == null) return null
            val levelId = geoId.split("_").last()
            return levels.firstOrNull { it.id == levelId }?.shortTitle
        }

    val floorNumber: String?
        get() {
            // Shops return their cellId as the floor and facilities return an empty string. Other
            // types look up the level's short title, e.g. geoId "a_L2" matches the level with id
            // "L2".
            if (type == LocationType.SHOP) return cellId
            if (!isFacilities) {
                val floorId = geoId?.split("_")?.last()
                return levels.firstOrNull { it.id == floorId }?.shortTitle
            }
            return ""
        }

    val floorNumberMap: String?
        get() {
            if (type == LocationType.SHOP) return cellId
            if (!isFacilities) {
                val floorId = geoId?.split("_")?.last()
                // Uses the same cases as floorNumber but returns the level's longTitle.
                return levels.firstOrNull { it.id == floorId }?.longTitle
            }
            return ""
        }

    val isParent: Boolean
        get() = groupId.isNullOrEmpty()

    val keywords: String
        get() {
            val lower = title?.lowercase()
            val tagsLower = tags?.joinToString(" ")?.lowercase()
            // A null title or tags list is written as the text "null", e.g. title "Cafe" with no
            // tags gives " cafe null".
            return " $lower $tagsLower"
        }

    val parentLocation: Location
        get() {
            val locations = DataRepository.rawLocations.value ?: return this
            // Matches groupId against other locations' geoId and returns this location when the
            // data is absent or nothing matches.
            return locations.values.find { it.geoId == groupId } ?: this
        }

    private val closestParkingTag: String?
        get() = tags?.firstOrNull { it.startsWith("\$Parking:") }

    val closestParking: Service?
        get() {
            val parkings = DataRepository.servicesAndFacilities.value ?: return null
            // A tag "$Parking:P3" gives cell id "P3", which is compared with each service's
            // cellId.
            val parkingCellId = closestParkingTag?.replace("\$Parking:", "")
            return parkings.values.firstOrNull { parkingCellId != null && it.cellId == parkingCellId }
        }

    private val service: Service?
        get() {
            val services = DataRepository.servicesAndFacilities.value ?: return null
            return services.values.firstOrNull { it.id == id }
        }

    val isShowList: Boolean
        get() = service?.isShowList == true

    val titleMap: String
        get() {
            // The service title is appended only for non-facility SERVICE locations whose own
            // service entry has isShowList set.
            val suffix = if (!isFacilities && type == LocationType.SERVICE && isShowList) {
                " (${service?.title})"
            } else {
                ""
            }
            return "$title$suffix"
        }
}
