/*
 * Builds the payment-mode picker dialog: a top bar with back navigation and a search field, above
 * a scrolling list of payment types. The caller owns the keyword, the shown list and the selected
 * id. The top bar only reports typing and clearing through callbacks, and the body redraws from
 * whatever list it is given. The body sorts that list by category and marks the first row of each
 * category run so it can place headers. A row tap becomes a PaymentItemClick that hands the type's
 * name back to the caller.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.directory.SearchTextField
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Shows searchKeyword as given, so the field follows the caller's keyword on every recomposition.
 */
@Composable

internal fun DialogTopBar(
    screenTitle: String,
    onClickBack: () -> Unit,
    searchKeyword: String?,
    onKeywordEntered: (String) -> Unit,
    onKeywordCleared: () -> Unit,
) {
    Column {
        // The back action goes straight to the caller; the bar keeps no state of its own.
        NavigationBar(
            screenTitle = screenTitle,
            onClickBack = onClickBack,
        )

        Box(modifier = Modifier.padding(all = defaultDimensions.medium)) {
            // A null keyword shows as an empty field.
            SearchTextField(
                text = searchKeyword ?: "",
                placeholder = "Search",
                onValueChange = onKeywordEntered,
                onDeleteClick = onKeywordCleared
            )
        }
    }
}

/**
 * The payment types sorted by category. Each category starts with its name as a header, except
 * while a search keyword filters the list; the selected type carries a check mark.
 */
@Composable
internal fun DialogBody(
    innerPadding: PaddingValues,
    scrollStateParent: ScrollState,
    isKeyboardOpened: Boolean,
    displayedItems: List<PaymentType>?,
    categoryName: MutableState<String>,
    onClickItem: (String) -> Unit,
    searchKeyword: String?,
    selectedItemId: String?,
) {
    // sortedWith is a stable sort, so types keep their incoming order within one category, and
    // compareValues puts null categories before named ones. A null list gives no rows. Example:
    // categories [B, A, null, B] sort to [null, A, B, B], so the isFirst flags are [true, true,
    // true, false].
    val sortedItems = displayedItems?.sortedWith(PaymentTypeCategoryComparator<PaymentType>()) ?: emptyList()
    // A row is the first of its category when the row before it has another category.
    val rows = sortedItems.mapIndexed { index, paymentType ->
        PaymentModeList(paymentType, index == 0 || sortedItems[index - 1].category != paymentType.category)
    }

    // Only the top inset of innerPadding is applied. imePadding is added only while the keyboard
    // is open, so the lowest rows can still scroll above it.
    Column(
        modifier = Modifier
            .padding(top = innerPadding.calculateTopPadding())
            .fillMaxSize()
            .background(darkThemeBG)
            .then(if (isKeyboardOpened) Modifier.imePadding() else Modifier)
            .verticalScroll(scrollStateParent),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Headers show only when searchKeyword is null or empty, so a filtered list shows bare
        // rows with no category breaks.
        rows.forEach { row ->
            if (row.isFirst && searchKeyword.isNullOrEmpty()) {
                // A type without a category falls under the first type's category name.
                Text(
                    text = row.paymentMode.category ?: categoryName.value,
                    style = typography.body1Bold,
                    modifier = Modifier.padding(
                        horizontal = defaultDimensions.medium,
                        vertical = defaultDimensions.small
                    )
                )
            }
            // clickable comes before padding, so the padded area of the full-width row also takes
            // the tap.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { PaymentItemClick(onClickItem, row.paymentMode)() }
                    .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Only the shown text is trimmed; a tap reports the untrimmed name through
                // PaymentItemClick.
                Text(text = row.paymentMode.name.trim())
                // The check mark is matched by id, while a tap reports the name, so the two use
                // different keys of the same type.
                if (selectedItemId == row.paymentMode.id) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_check),
                        contentDescription = "",
                        tint = gold
                    )
                }
            }
        }
    }
}
