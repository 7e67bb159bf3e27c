/*
 * Shows a full-screen picker of payment types that fades in and out and takes its data from
 * PaymentModeViewModel's LiveData. Text entered in the top bar goes to viewModel.onKeywordEntered
 * with a fresh copy of the full list, and DialogBody renders the filtered result held in
 * filteredItems. The system back gesture and the top bar's back action both end in onClickBack,
 * and the chosen item's id goes to onClickItem.
 */
package com.norlelio.mall.trx.rewards

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.tools.Keyboard
import com.norlelio.mall.trx.tools.keyboardAsState
import com.norlelio.mall.trx.ui.theme.darkThemeBG

/**
 * Full-screen dialog for choosing a payment type.
 */
@Composable
fun PaymentModeDialog(
    screenTitle: String = "Payment Mode",
    onClickBack: () -> Unit,
    onClickItem: (String) -> Unit,
    visible: Boolean = false,
    selectedItemId: String?,
) {
    // The anonymous object's enclosing method is this composable's JVM method, so its name is the
    // screen name sent to Analytics; this runs again on every recomposition.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)
    //This is Paymode viewmodel
    val viewModel: PaymentModeViewModel = viewModel()
    val originalItems by viewModel.originalItems.observeAsState()
    // observeAsState yields null until the LiveData emits, so the list starts empty.
    val originalItemList: List<PaymentType> = originalItems ?: emptyList()
    val displayedItems by viewModel.filteredItems.observeAsState()
    val searchKeyword by viewModel.searchKeyword.observeAsState()

    // Scroll state shared with the dialog body
    val scrollStateParent = rememberScrollState()
    // Header shows the category of the first payment type
    val categoryName = remember { mutableStateOf("") }
    // This runs during composition, so the header follows the first item's category; it stays an
    // empty string while no items have arrived.
    if (originalItemList.isNotEmpty()) {
        categoryName.value = originalItemList[0].category.toString()
    }

    val keyboard by keyboardAsState()
    val isKeyboardOpened = keyboard == Keyboard.Opened

    // Each fade lasts 300 ms. The ViewModel and scroll state are created outside this block, so
    // they outlive hiding and showing the dialog.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(animationSpec = tween(300)),
        exit = fadeOut(animationSpec = tween(300))
    ) {
        Scaffold(
            topBar = {
                DialogTopBar(
                    screenTitle = screenTitle,
                    onClickBack = onClickBack,
                    searchKeyword = searchKeyword,
                    // Called by the keypad when a search keyword is entered
                    onKeywordEntered = {
                        viewModel.onKeywordEntered(it, originalItemList.toMutableList())
                    },
                    // Called by the keypad when the search keyword is removed
                    onKeywordCleared = {
                        viewModel.onKeywordEntered("", originalItemList.toMutableList())
                    }
                )
            },
            containerColor = darkThemeBG
        ) { innerPadding ->
            DialogBody(
                innerPadding = innerPadding,
                scrollStateParent = scrollStateParent,
                isKeyboardOpened = isKeyboardOpened,
                displayedItems = displayedItems,
                categoryName = categoryName,
                onClickItem = onClickItem,
                searchKeyword = searchKeyword,
                selectedItemId = selectedItemId
            )
        }
    }
    // The handler is enabled only while visible, so a hidden dialog leaves system back presses to
    // other handlers.
    BackHandler(enabled = visible) { onClickBack() }
}
