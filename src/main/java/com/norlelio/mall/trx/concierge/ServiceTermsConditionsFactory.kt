package com.norlelio.mall.trx.concierge

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ServiceTermsConditionsFactory(private val args: com.norlelio.mall.trx.navigation.concierge.ServiceTerms.ServiceTermsArgs) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass; the cast holds only when ServiceTermsConditionsViewModel is requested.
        return ServiceTermsConditionsViewModel(args) as T
    }
}
