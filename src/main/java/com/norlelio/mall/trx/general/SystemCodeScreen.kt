/*
 * Shows a fading, full-screen picker for system codes, backed by a SystemCodeViewModel built from
 * SystemCodeArgs. Each time visible turns true, the view-model's LiveData is reseeded from the
 * arguments. The search field then passes each keyword to onKeywordEntered together with the
 * unfiltered list. The LazyColumn renders filteredItems and puts a gold check beside the row whose
 * id equals selectedItem. Tapping a row or pressing back calls reset on the view-model before the
 * matching caller callback runs.
 */
package com.norlelio.mall.trx.general

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.directory.SearchTextField
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold

@Composable
fun SystemCodeDialog(
    arguments: SystemCodeArgs,
    screenTitle: String = "System Code",
    onClickBack: () -> Unit,
    onClickItem: (String) -> Unit,
    visible: Boolean = false,
) {

    // viewModel() only uses the factory when it first creates the view-model for this owner, so
    // later changes to arguments reach it only through the reseeding effect below.
    val viewModel: SystemCodeViewModel =
        viewModel(factory = SystemCodeFactory(arguments))

    val originalItems = viewModel.originalItems.observeAsState()
    // Falls back to an empty list while originalItems has no value, so both search callbacks
    // always pass a list.
    val originalItemList = originalItems.value ?: listOf()
    val filteredItems = viewModel.filteredItems.observeAsState()
    val keyword = viewModel.searchKeyword.observeAsState()
    val selectedItem = viewModel.selectedItem.observeAsState()

    // Reload the list state from the arguments whenever the dialog is shown
    LaunchedEffect(visible) {
        // Only a transition to true reseeds. Turning false leaves the state as it is, and clearing
        // is left to the reset calls in the tap and back handlers.
        if (visible) {
            viewModel.originalItems.value = arguments.items
            viewModel.filteredItems.value = arguments.items
            // Clearing the keyword makes each newly shown dialog start with an empty search field
            // and the full list.
            viewModel.searchKeyword.value = ""
            viewModel.selectedItem.value = arguments.selectedItemId
        }
    }

    // Content stays composed through the 300 ms fade-out after visible becomes false.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(300)),
        exit = fadeOut(tween(300))
    ) {


        Scaffold(
            topBar = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    NavigationBar(screenTitle, onClickBack)

                    Box(
                        modifier = Modifier.padding(defaultDimensions.medium),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Positional arguments are the current keyword, the placeholder "Search",
                        // the on-change handler and the clear handler. Each call passes a new
                        // mutable copy of the unfiltered list rather than originalItemList itself.
                        SearchTextField(
                            keyword.value ?: "",
                            "Search",
                            { input ->
                                viewModel.onKeywordEntered(
                                    input,
                                    originalItemList.toMutableList()
                                )
                            },
                            {
                                // Clearing is treated as searching for an empty keyword against
                                // the full list.
                                viewModel.onKeywordEntered(
                                    "",
                                    originalItemList.toMutableList()
                                )
                            }
                        )
                    }

                }
            },
            content = {
                LazyColumn(
                    modifier = Modifier
                        .padding(top = it.calculateTopPadding())
                        .fillMaxSize()
                        .background(darkThemeBG)
                ) {
                    // No rows are emitted while filteredItems is still null.
                    filteredItems.value?.let { items ->
                        items(items) { systemCode ->
                            Box(
                                Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        // reset runs before onClickItem receives the tapped row's
                                        // id.
                                        viewModel.reset()
                                        onClickItem(systemCode.id)
                                    },
                                contentAlignment = Alignment.TopStart
                            ) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = defaultDimensions.medium),
                                    horizontalArrangement = Arrangement.SpaceBetween,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Only the displayed name is trimmed; selection and the
                                    // callback use the id.
                                    Text(
                                        text = systemCode.name.trim(),
                                        modifier = Modifier.padding(vertical = 15.dp)
                                    )

                                    // Matching is by id. With selectedItemId "A", only the row
                                    // whose id is "A" gets the check, and a null selection marks
                                    // no row.
                                    if(selectedItem.value == systemCode.id){
                                        Icon(painter = painterResource(id = R.drawable.ic_check),
                                            "",
                                            modifier = Modifier.padding(end = defaultDimensions.small),
                                            tint = gold
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            },
            containerColor = darkThemeBG
        )
    }

    // Enabled only while visible, so back presses while the dialog is hidden go to other handlers.
    BackHandler(visible) {
        viewModel.reset()
        onClickBack()
    }


}
