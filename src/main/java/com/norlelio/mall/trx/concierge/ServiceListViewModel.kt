/*
 * Passes the repository's services through, read again on every access.
 */
package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import com.norlelio.mall.trx.services.DataRepository

class ServiceListViewModel : ViewModel() {
    val services get() = DataRepository.services
}
