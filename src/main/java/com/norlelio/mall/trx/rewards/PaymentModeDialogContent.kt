package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.norlelio.mall.trx.directory.SearchTextField
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.defaultDimensions

/**
 * Reads searchKeyword.value during composition, so any change to that State recomposes this
 * content.
 */
@Composable

internal fun PaymentModeDialogContent(
    screenTitle: String,
    onClickBack: () -> Unit,
    searchKeyword: State<String?>,
    viewModel: PaymentModeViewModel,
    originalItemList : List<PaymentType>
) {
    Column {
        NavigationBar(
            screenTitle = screenTitle,
            onClickBack = onClickBack,
        )

        Box(modifier = Modifier.padding(all = defaultDimensions.medium)) {
            // A null keyword shows as an empty field. Both search handlers are built again on
            // every recomposition, each given the view model and originalItemList.
            SearchTextField(
                keyword = searchKeyword.value ?: "",
                placeholder = "Search",
                onSearchChange = onSearchChange(viewModel, originalItemList),
                onSearchSubmit = onSearchSubmit(viewModel, originalItemList)
            )
        }
    }
}
