/*
 * Renders a mall directory as a scrolling column with a category row, a subcategory row, a sticky
 * row of letter keys and the shop list grouped under letter headings. DirectoryListScreen gets a
 * DirectoryListViewModel for the selected category id and observes its LiveData. It asks the model
 * to filter shops once on first composition and again whenever the repository raises its refresh
 * flag, which it then clears. The observed values go down to ShopsList, which flattens the
 * letter-keyed map into flagged rows, and taps come back up through the screen's local handlers.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import kotlinx.coroutines.launch
import kotlin.math.max

@Composable
fun DirectoryListScreen(
    selectedCategoryId: String?,
    onShopClick: (location: Location, categoryCode: String, subCategoryCode: String) -> Unit,
    onClickSelectService: (radioButtonId: String) -> Unit
) {
    // The screen name comes from the JVM method that encloses an anonymous object, so it is the
    // name of this function, or null if reflection finds no enclosing method.
    val tabName = object {}.javaClass.enclosingMethod?.name
    Analytics.trackScreenView(tabName)
    // viewModel() returns the model already kept for this owner, so the factory and its category
    // id are used only when the model is first created.
    val viewModel: DirectoryListViewModel = viewModel(
        factory = DirectoryListFactory(DirectoryListArgs(selectedCategoryId))
    )
    val parentCategories = viewModel.parentCategories.observeAsState()
    val allCategories = viewModel.allCategories.observeAsState()
    val subCategories = viewModel.filteredSubCategories.observeAsState()
    val selectedCategoryCode = viewModel.selectedCategoryCode.observeAsState()
    val selectedSubCategoryCode = viewModel.selectedSubCategoryCode.observeAsState()
    val shopsSortedByAlphabet = viewModel.sortedShops.observeAsState()
    val isMallDataRefreshed = viewModel.isMallDataRefreshed().observeAsState()

    // Keyed on Unit, so this runs once each time the screen enters composition. Locations with the
    // same code keep only their first entry, and a missing map or category list becomes an empty
    // list.
    LaunchedEffect(Unit) {
        viewModel.filterShops(
            DataRepository.locations.value?.values?.distinctBy {
                it.code
            }?.toMutableList() ?: emptyList(),
            allCategories.value?.toMutableList() ?: emptyList()
        )
    }


    // This reruns whenever the flag changes, but only a true value refilters. Resetting the
    // repository flag to false lets a later refresh change it to true again and trigger this
    // effect.
    LaunchedEffect(isMallDataRefreshed.value) {
        if(isMallDataRefreshed.value == true){
            viewModel.filterShops(
                DataRepository.locations.value?.values?.distinctBy {
                    it.code
                }?.toMutableList() ?: emptyList(),
                allCategories.value?.toMutableList() ?: emptyList()
            )
            DataRepository.isMallDataRefreshed.value = false
        }
    }

    fun onCategoryClick(categoryCode: String) {
        CategorySelectedHandler(viewModel, selectedCategoryCode, allCategories)(categoryCode)
    }

    fun onSubCategoryClick(selectedCategoryCode: String) {
        SubCategorySelectedHandler(viewModel, allCategories)(selectedCategoryCode)
    }

    // In the parking category a tap selects a service, with the location id used as the radio
    // button id. Any other tap opens the shop with the current codes, where a missing subcategory
    // becomes "all".
    fun onLocationClick(location: Location) {
        if(Constant.getTitleFromCode(selectedCategoryCode.value ?: "").equals(Constant.TITLE_PARKING, true)){
            onClickSelectService(location.id.toString())
        }else{
            onShopClick(location, selectedCategoryCode.value ?: "", selectedSubCategoryCode.value ?: "all")
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = darkThemeBG
    ) {
        Column {
            // Missing LiveData values fall back to an empty map or list, "" for the category and
            // "all" for the subcategory. These are the same defaults onLocationClick uses.
            val shopSortBy = shopsSortedByAlphabet.value ?: mapOf()
            // The letter keys shown in the alphabet row are the map's keys in the map's own
            // iteration order.
            val sortedShops = shopSortBy.keys.toList()
            val categories = parentCategories.value?.toMutableList() ?: listOf()
            val subCategory = subCategories.value?.toMutableList() ?: listOf()
            val categoryCode = selectedCategoryCode.value ?: ""
            val subCategoryCode = selectedSubCategoryCode.value ?: "all"

            ShopsList(shopSortBy, sortedShops, categories, subCategory, categoryCode, subCategoryCode, ::onCategoryClick, ::onSubCategoryClick, ::onLocationClick)
            Spacer(modifier = Modifier.height(defaultDimensions.small))
        }
    }
}


@Composable
fun Categories(
    categories: List<Category>,
    selectedCategoryId: String,
    onClickCategory: (category: String) -> Unit
) {
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()

    // The scroll is keyed on the category list, so it runs when that list changes and not when
    // only the selected id changes. An id that is not found gives -1, which is clamped to the
    // first item.
    LaunchedEffect(categories) {
        if (categories.isNotEmpty() && selectedCategoryId != "") {
            val index = categories.indexOfFirst { it.code == selectedCategoryId }
            val scrollIndex = max(index, 0)
            coroutineScope.launch { listState.animateScrollToItem(scrollIndex) }
        }
    }

    Column {
        if (categories.isNotEmpty()) {
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small),
                state = listState
            ) {
                itemsIndexed(categories) { index, _ ->
                    categoryItem(categories, index, selectedCategoryId, onClickCategory)
                }
            }
        }
    }
}

@Composable
fun SubCategories(
    categories: List<Category>,
    selectedCategoryId: String,
    onClickSubCategory: (category: String) -> Unit
) {

    Column {
        if (categories.isNotEmpty()) {
            Spacer(modifier = Modifier.height(defaultDimensions.medium + defaultDimensions.extraSmall))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)) {
                itemsIndexed(categories) { index, _ ->
                    subCategoryItem(categories, index, selectedCategoryId, onClickSubCategory)
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
        }
    }
}

@Composable
fun ShopsAlphabet(alphabets: List<String>, onClickAlphabet: (alphabet: String) -> Unit) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(
            defaultDimensions.medium + defaultDimensions.small
        )
    ) {
        itemsIndexed(alphabets) { index, _ ->
            alphabetItem(alphabets, index, onClickAlphabet)
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ShopsList(
    shopsSortedByAlphabet: Map<String, List<Location>>,
    sortedShops: List<String>,
    categories: List<Category>,
    subCategories: List<Category>,
    selectedCategoryCode: String?,
    selectedSubCategoryCode: String?,
    onClickCategory: ((category: String) -> Unit),
    onClickSubCategory: ((subCategory: String) -> Unit),
    onShopClick: (location: Location) -> Unit
) {
    val locations = shopsSortedByAlphabet.map { it.value }.flatten()
    // Kept across recompositions, this holds the row index of the last letter tapped.
    var currentScrollIndex by remember { mutableStateOf(0) }

    // The flat rows are rebuilt on every composition from the current map.
    val items = mutableListOf<ShopList>()

    val shops = shopsSortedByAlphabet.map { it.value }.flatten()

    // The first shop and every shop whose initial differs from the previous one open a letter section
    if (shops.size > 1) {
        // The reduce starts at index 1 with the first two shops, so the first shop is added there
        // with its heading flag set. A null or empty title on either side never opens a section.
        // For example, the titles "Apple", "avenue", "Bakery" get the flags true, false, true.
        shops.reduceIndexedOrNull { index, previousShop, currentShop ->
            val isAlphabet: Boolean = if (!previousShop.title.isNullOrEmpty() && !currentShop.title.isNullOrEmpty())
                previousShop.title?.first()?.toString()?.lowercase() != currentShop.title?.first()?.toString()?.lowercase()
             else false
            if (index == 1) {
                items.add(ShopList(previousShop, true))
                items.add(ShopList(currentShop, isAlphabet))
            } else items.add(ShopList(currentShop, isAlphabet))
            currentShop
        }
    } else if (shops.size == 1) {
        // A single shop still gets its heading.
        items.add(ShopList(shops[0], true))
    }

    val state = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()


    LazyColumn(
        state = state
    ) {

        item {
            Column {
                Categories(categories, selectedCategoryCode ?: "", onClickCategory)
                SubCategories(subCategories, selectedSubCategoryCode ?: "all", onClickSubCategory)
            }
        }

        stickyHeader {
            // This is the position of the first heading row. It is 0 whenever the list has rows,
            // because the first row is always flagged, and -1 when there are none.
            val index = items.indexOfFirst { it.isFirst }

            Box(modifier = Modifier.fillMaxWidth().background(color = darkThemeBG)) {
                ShopsAlphabet(sortedShops) { letters ->
                    coroutineScope.launch {
                        // Letter keys match titles without regard to case, so the key "a" finds
                        // "Apple".
                        if (items.any { filter -> filter.shop.title?.startsWith(letters, ignoreCase = true) == true }) {
                            currentScrollIndex = items.indexOfFirst { it.shop.title?.startsWith(letters, ignoreCase = true) == true }
                        } else {
                            // No title starts with the tapped key. The "#" key goes to the first
                            // title that does not begin with an ASCII letter. Otherwise fall back
                            // to the first key not before it in string order, or to the last key.
                            // If that also matches nothing, the index stays -1.
                            val nextLetters = sortedShops.find { it >= letters } ?: sortedShops.last()
                            currentScrollIndex = if (letters == "#") items.indexOfFirst { it.shop.title?.firstOrNull()?.let { c -> c in 'a'..'z' || c in 'A'..'Z' } != true }
                            else items.indexOfFirst { it.shop.title?.startsWith(nextLetters, ignoreCase = true) == true }
                        }
                        // The category item and the sticky header come before the shops. A -1
                        // index scrolls back to the top instead of a negative target.
                        state.animateScrollToItem(if (currentScrollIndex < 0) 0 else max(currentScrollIndex + index, 0) + 2)
                    }
                }
            }
        }

        // The heading and the shop card share one lazy item, so headings do not shift the indices
        // that the letter scroll computes.
        itemsIndexed(items) { _, item ->
            if (item.isFirst) {
                // A heading shows the uppercased first character of the title, or nothing if the
                // title is null or empty.
                AlphabetCardItem(title = item.shop.title?.firstOrNull()?.uppercase() ?: "")
            }
            RippleCard({ onShopClick(item.shop) }) {
                ShopCardItem(shop = item.shop)
            }
        }
    }


}

/**
 * groupBy keeps keys and items in the order they are first met and does not sort them. ASCII
 * letters are folded to lowercase, and every other first character, as well as a null or empty
 * title, goes under "#". For example, "Zara", "apple", "7-Eleven" give {"z": [Zara], "a": [apple],
 * "#": [7-Eleven]}.
 */
fun List<Location>.splitAlphabetically(): Map<String, List<Location>> =
    groupBy {
        when (val firstLetter = it.title?.firstOrNull()) {
            in 'a'..'z' -> firstLetter!!.lowercase()
            in 'A'..'Z' -> firstLetter!!.lowercase()
            else -> "#"
        }
    }
