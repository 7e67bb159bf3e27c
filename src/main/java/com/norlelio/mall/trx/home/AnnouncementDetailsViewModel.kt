/*
 * Exposes the announcement whose id comes from the navigation arguments, derived as LiveData from
 * DataRepository's shared announcement map.
 */
package com.norlelio.mall.trx.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.norlelio.mall.trx.manager_mall.Announcement
import com.norlelio.mall.trx.navigation.home.AnnouncementDetails
import com.norlelio.mall.trx.services.DataRepository

class AnnouncementDetailsViewModel(args: AnnouncementDetails.AnnouncementDetailsArgs) : ViewModel() {
    private val announcementSource: MutableLiveData<Map<String, Announcement>> get() = DataRepository.announcements
    /**
     * Null when the map is null or lacks the id; recomputed each time the shared map changes.
     */
    val announcement: LiveData<Announcement?> = announcementSource.map { map ->
        map?.get(args.announcementId)
    }
}
