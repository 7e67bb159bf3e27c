/*
 * Draws the mall directory map's overlay controls in Compose, reading all state from
 * DirectoryMapViewModel LiveData and driving a map page held in DataRepository.webview through
 * window.amapi JavaScript calls. In browsing mode it shows a search field that hands off to
 * onClickSearch and a category strip that reports taps through onClickCategory. In navigation mode
 * it shows a back button and a panel for the selected shop; once a starting shop is chosen, it
 * adds a lift/escalator toggle plus EXIT and START/STOP buttons. GO NOW opens a full-screen picker
 * whose typed keyword goes to the view model and whose row taps set the starting shop and request
 * a path. Handlers write the view model and DataRepository values before issuing JavaScript, and
 * some chain a second script inside the first script's result callback so it runs only after the
 * first returns.
 */
package com.norlelio.mall.trx.directory

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bumptech.glide.request.RequestOptions
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.MapMode
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.RoundedBackButton
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.Shapes
import com.norlelio.mall.trx.ui.theme.Typography
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Stateless toward its caller apart from the two navigation callbacks; everything else comes from
 * DirectoryMapViewModel and the shared DataRepository holders.
 */
@Composable
fun DirectoryMapScreen(
    onClickSearch: () -> Unit,
    onClickCategory: (String) -> Unit
) {
    // An empty lambda compiles to its own class, and enclosingMethod on that class gives the
    // function it was written in, so this yields this function's name, or null if reflection finds
    // none.
    val functionName = {}.javaClass.enclosingMethod?.name
    // Because it sits in the composable body rather than in an effect, this call runs on every
    // recomposition of DirectoryMapScreen, not once per visit.
    Analytics.trackScreenView(screenName = functionName)
    val densityPixel = LocalDensity.current
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // model and its LiveData survive recompositions and configuration changes.
    val model: DirectoryMapViewModel = viewModel()
    // observeAsState turns each LiveData into Compose state; a value is null until its LiveData
    // holds one, which is why every later check compares with == true or uses a fallback.
    val allCategories by model.allCategories.observeAsState()
    // getFilteredCategories() is called on every recomposition and its returned LiveData observed;
    // the same holds for the other get...() calls below.
    val filteredCategories by model.getFilteredCategories().observeAsState()
    val mapMode by model.mapMode.observeAsState()
    val selectedShopId by model.selectedShopId.observeAsState()
    val selectedShop by model.getSelectedShop().observeAsState()
    val isGoNowDialog by model.isGoNowDialog.observeAsState()
    val searchKeyword by model.searchKeyword.observeAsState()
    val originalShops by model.getOriginalShops().observeAsState()
    val filteredShops by model.filteredShops.observeAsState()
    val selectedShopFrom by model.getSelectedShopFrom().observeAsState()
    val startAnimating by model.startAnimating.observeAsState()
    val isElevator by model.isElevator.observeAsState()
    val isBrowsingModeBackButton by model.isBrowsingModeBackButton.observeAsState()
    // Width in dp from the current configuration; the shop logo below is sized as a fraction of
    // it.
    val screenWidth = LocalConfiguration.current.screenWidthDp

    // Keyed on selectedShopId, so the effect is cancelled and relaunched each time the id changes;
    // a null id is sent to getShopData as an empty string through orEmpty().
    LaunchedEffect(selectedShopId) {
        model.getShopData(selectedShopId.orEmpty())
    }

    // Keyed on Unit, so this runs once when the screen first enters composition and is not rerun
    // when allCategories later changes.
    LaunchedEffect(Unit) {
        Analytics.logDirectoryViewed()
        // Uses whatever allCategories holds at first composition; if the LiveData has no value
        // yet, an empty list is passed to filterCategoryWithParent.
        model.filterCategoryWithParent(allCategories?.toMutableList() ?: emptyList())
    }

    // SpaceBetween pushes the top controls (search field or back button) and the bottom panels
    // apart to fill the screen height.
    Column(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxHeight(),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        // Only BROWSING selects the search field; any other mapMode, including null before the
        // LiveData holds a value, falls to the navigation branch with the back button.
        if (mapMode == MapMode.BROWSING) {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Box(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .clickable { onClickSearch() },
                    contentAlignment = Alignment.TopStart
                ) {
                    // The field is shown disabled; taps are handled by the surrounding Box's
                    // clickable, which calls onClickSearch.
                    SearchTextField(enabled = false)
                }
            }

        } else {
            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Row(
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The flag picks which back behaviour runs. When true, back leaves
                        // navigation entirely: it clears the starting shop in both the model and
                        // DataRepository, switches DataRepository.directoryMapMode to BROWSING and
                        // asks the map to clear its selection.
                        if (isBrowsingModeBackButton == true) {
                            RoundedBackButton(
                                onClickBack = {
                                    model.getSelectedShopFrom().value = null
                                    DataRepository.directoryMapMode.value = MapMode.BROWSING
                                    DataRepository.selectedShopFromId.value = null
                                    DataRepository.webview.value?.evaluateJavascript(
                                        "javascript:window.amapi.clearSelection()"
                                    ) {}
                                }
                            )
                        } else {
                            // When the flag is not true, back only drops the starting shop. The
                            // map is reset, and selectPoi for the destination runs inside reset's
                            // result callback so the reselection happens after the reset. If
                            // selectedShop is null, the template inserts the text null as the id.
                            // The flag is set to true straight away, before either script
                            // finishes, so the next back press takes the browsing route.
                            RoundedBackButton(
                                onClickBack = {
                                    model.getSelectedShopFrom().value = null
                                    DataRepository.selectedShopFromId.value = null
                                    DataRepository.webview.value?.evaluateJavascript(
                                        "javascript:window.amapi.reset()"
                                    ) {
                                        DataRepository.webview.value?.evaluateJavascript(
                                            "javascript:window.amapi.selectPoi('${selectedShop?.geoId}')"
                                        ) {}
                                    }
                                    model.isBrowsingModeBackButton.value = true
                                }
                            )
                        }
                    }
                }
                // The lift/escalator toggle only appears once a starting shop has been chosen,
                // because a path needs both ends.
                if (selectedShopFrom != null) {
                    Column(
                        modifier = Modifier
                            .padding(
                                start = defaultDimensions.medium,
                                top = defaultDimensions.large
                            )
                            .background(
                                color = darkThemeTile,
                                shape = Shapes.medium
                            )
                            .clip(
                                shape = Shapes.medium
                            )
                    ) {
                        // The background and clip sit on the enclosing Column, so the two boxes
                        // read as one rounded control stacked lift above escalator.
                        Box(
                            modifier = Modifier
                                .background(
                                    color = if (isElevator == true) {
                                        gold
                                    } else {
                                        darkThemeTile
                                    }
                                )
                                .clickable {
                                    // Each box sets isElevator to its own option. The
                                    // highlighted box is gold: lift when isElevator is true,
                                    // escalator otherwise.
                                    model.isElevator.value = true
                                    // Builds showPath('from','to',true) by concatenation; for
                                    // starting geoId A1 and target B2 it sends
                                    // showPath('A1','B2',true). The last argument is the same
                                    // boolean just stored in isElevator.
                                    DataRepository.webview.value?.evaluateJavascript(
                                        "javascript:window.amapi.showPath('" +
                                                selectedShopFrom?.geoId + "','" +
                                                selectedShop?.geoId + "',true)"
                                    ) {}
                                },
                            contentAlignment = Alignment.TopStart
                        ) {
                            // The icon padding is extraSmall plus 2dp on every side, and that
                            // padding sets the size of each highlighted tile.
                            val lift = painterResource(R.drawable.ic_lift)
                            Icon(
                                painter = lift,
                                contentDescription = "Lift",
                                modifier = Modifier.padding(
                                    horizontal = defaultDimensions.extraSmall + 2.dp,
                                    vertical = defaultDimensions.extraSmall + 2.dp
                                ),
                                tint = greyTonesWhite
                            )
                        }
                        Box(
                            modifier = Modifier
                                .background(
                                    color = if (isElevator == true) {
                                        darkThemeTile
                                    } else {
                                        gold
                                    }
                                )
                                .clickable {
                                    model.isElevator.value = false
                                    // Mirrors the lift box with false as the last argument, so for
                                    // A1 to B2 it sends showPath('A1','B2',false).
                                    DataRepository.webview.value?.evaluateJavascript(
                                        "javascript:window.amapi.showPath('" +
                                                selectedShopFrom?.geoId + "','" +
                                                selectedShop?.geoId + "',false)"
                                    ) {}
                                },
                            contentAlignment = Alignment.TopStart
                        ) {
                            val escalator = painterResource(R.drawable.ic_escalator)
                            Icon(
                                painter = escalator,
                                contentDescription = "Escalator",
                                modifier = Modifier.padding(
                                    horizontal = defaultDimensions.extraSmall + 2.dp,
                                    vertical = defaultDimensions.extraSmall + 2.dp
                                ),
                                tint = greyTonesWhite
                            )
                        }
                    }
                }
            }
        }
        // BottomCenter alignment overlays the two bottom panels in one slot; since mapMode cannot
        // equal both values, at most one is visible, and neither shows while mapMode is null.
        Box(
            contentAlignment = Alignment.BottomCenter
        ) {
            // Enter slides down from 40dp above, expands from the top and fades from 30% alpha;
            // exit slides 100dp down while fading. densityPixel converts dp to pixels, so at
            // density 3 the entry offset is -120px and the exit offset 300px.
            androidx.compose.animation.AnimatedVisibility(
                visible = mapMode == MapMode.BROWSING,
                enter =
                slideInVertically(
                    initialOffsetY = { with(densityPixel) { -40.dp.roundToPx() } } // Slide in from top
                ) +
                        expandVertically(expandFrom = Alignment.Top) +
                        fadeIn(initialAlpha = 0.30f),
                exit =
                slideOutVertically(
                    targetOffsetY = { with(densityPixel) { 100.dp.roundToPx() } }) +
                        fadeOut()
            ) {
                Column(
                    verticalArrangement = Arrangement.Top
                ) {
                    // filteredCategories is copied to a list, or an empty list is used when it is
                    // null; the String each category tap reports is handed unchanged to the
                    // caller's onClickCategory.
                    Categories(
                        categories = filteredCategories?.toMutableList() ?: emptyList(),
                        selectedCategoryId = "",
                        onClickCategory = { onClickCategory(it) }
                    )
                    Spacer(modifier = Modifier.height(defaultDimensions.small))
                }
            }
            // Navigation panel with the same enter and exit transitions as the category strip, so
            // switching modes animates one out as the other comes in.
            androidx.compose.animation.AnimatedVisibility(
                visible = mapMode == MapMode.NAVIGATION,
                enter =
                slideInVertically(
                    initialOffsetY = { with(densityPixel) { -40.dp.roundToPx() } } // Slide in from top
                ) +
                        expandVertically(expandFrom = Alignment.Top) +
                        fadeIn(initialAlpha = 0.30f),
                exit =
                slideOutVertically(
                    targetOffsetY = { with(densityPixel) { 100.dp.roundToPx() } }) +
                        fadeOut()
            ) {
                Column(
                    modifier = Modifier
                        .background(darkThemeTile)
                        .fillMaxWidth(),
                ) {
                    Column(
                        modifier = Modifier.padding(defaultDimensions.medium),
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Column(
                                verticalArrangement = Arrangement.SpaceBetween,
                                horizontalAlignment = Alignment.Start
                            ) {
                                // "---" stands in until the selected shop's data arrives or when
                                // it has no map title.
                                Text(
                                    text = selectedShop?.titleMap ?: "---",
                                    style = Typography.body1Bold
                                )
                                Spacer(modifier = Modifier.height(defaultDimensions.small))
                                // The subtitle shows the destination's floor while no route is
                                // set, then switches to the starting shop's name once one is
                                // picked.
                                if (selectedShopFrom == null) {
                                    Text(selectedShop?.floorNumberMap ?: "---")
                                } else {
                                    Text("from ${selectedShopFrom?.titleMap ?: "---"}")
                                }

                            }
                            // The logo is a square 16% of the screen width; on a 360dp-wide screen
                            // that is 57.6dp. The same placeholder image is shown while loading
                            // and when the load fails.
                            GlideImage(
                                imageModel = { selectedShop?.logoUrl },
                                modifier = Modifier
                                    .width((screenWidth * 0.16).dp)
                                    .aspectRatio(1f / 1f)
                                    .clip(shape = Shapes.medium)
                                    .background(color = darkThemeTile),
                                requestOptions = { RequestOptions() },
                                imageOptions = ImageOptions(contentScale = ContentScale.Fit, contentDescription = ""),
                                loading = { Image(painterResource(R.drawable.im_shop_placeholder), contentDescription = "") },
                                failure = { Image(painterResource(R.drawable.im_shop_placeholder), contentDescription = "") },
                            )
                        }
                        Spacer(modifier = Modifier.height(defaultDimensions.medium))
                        // The buttons follow whether a route exists: GO NOW opens the
                        // starting-shop picker by raising isGoNowDialog, otherwise EXIT and
                        // START/STOP share the row equally through matching weights of 5.
                        if (selectedShopFrom == null) {
                            PrimaryButton1(
                                label = "GO NOW",
                                onClick = { model.isGoNowDialog.value = true }
                            )
                        } else {
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.spacedBy(defaultDimensions.small)
                            ) {
                                Box(
                                    Modifier.weight(5f),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // EXIT repeats the reset-then-reselect sequence of the
                                    // navigation back button but leaves isBrowsingModeBackButton
                                    // unchanged, so the screen stays in navigation mode on the
                                    // destination.
                                    PrimaryButton1(
                                        label = "EXIT",
                                        onClick = {
                                            model.getSelectedShopFrom().value = null
                                            DataRepository.selectedShopFromId.value = null
                                            DataRepository.webview.value?.evaluateJavascript(
                                                "javascript:window.amapi.reset()"
                                            ) {
                                                DataRepository.webview.value?.evaluateJavascript(
                                                    "javascript:window.amapi.selectPoi('${selectedShop?.geoId}')"
                                                ) {}
                                            }
                                        }
                                    )
                                }
                                Box(
                                    Modifier.weight(5f),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // Runs in composition, so it logs the current startAnimating
                                    // value each time this box recomposes.
                                    Log.v(
                                        "startAnimatingstartAnimating",
                                        "${startAnimating}"
                                    )
                                    // The label follows model.startAnimating; both buttons set
                                    // DataRepository.startAnimating and drive the map's animation.
                                    if (startAnimating == true) {
                                        // StopPathAnimation and StartPathAnimation are passed as
                                        // click handlers as they are; the trailing lambda supplies
                                        // the icon drawn inside the button.
                                        PrimaryButton1(
                                            label = "STOP",
                                            onClick = StopPathAnimation
                                        ) {
                                            Icon(
                                                painter = painterResource(R.drawable.ic_stop),
                                                contentDescription = "Stop",
                                                tint = greyTonesWhite
                                            )
                                        }
                                    } else {
                                        PrimaryButton1(
                                            label = "START",
                                            onClick = StartPathAnimation
                                        ) {
                                            Icon(
                                                painter = painterResource(R.drawable.ic_start),
                                                contentDescription = "Start",
                                                tint = greyTonesWhite
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
        // The picker overlay is shown only while isGoNowDialog is exactly true; null counts as
        // hidden.
        AnimatedVisibility(
            visible = isGoNowDialog == true,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(darkThemeBG)
                    .statusBarsPadding()
            ) {
                Box(
                    modifier = Modifier.padding(defaultDimensions.medium),
                    contentAlignment = Alignment.TopStart
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_back_with_background),
                        contentDescription = "Back",
                        modifier = Modifier
                            .clip(CircleShape)
                            .clickable {
                                // Closing only lowers the flag; the typed keyword and filtered
                                // list are kept for the next time the picker opens.
                                model.isGoNowDialog.value = false
                            }
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = defaultDimensions.medium),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("From:", modifier = Modifier.weight(2f))
                    Box(
                        Modifier.weight(9f),
                        contentAlignment = Alignment.Center
                    ) {
                        // Each keystroke stores the keyword and passes it with the full
                        // originalShops list, or an empty list when that is null, to
                        // onKeywordEntered, not the current filteredShops.
                        SearchTextField(
                            searchKeyword ?: "",
                            onValueChange = { keyword ->
                                model.searchKeyword.value = keyword
                                model.onKeywordEntered(keyword, originalShops.orEmpty())
                            }
                        )
                    }
                }
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Row(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text("Go to:", modifier = Modifier.weight(2f))
                    // The destination is fixed here; only the starting point is chosen in this
                    // overlay.
                    Text(selectedShop?.titleMap ?: "---", modifier = Modifier.weight(9f))
                }
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = defaultDimensions.medium)
                )
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                // Nothing is listed until filteredShops holds a value; each row shows a shop's map
                // title, with "---" for shops that have none.
                filteredShops?.let {
                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(
                            defaultDimensions.extraSmall
                        ),
                        content = {
                            items(it) { shop ->
                                Text(
                                    text = shop.titleMap ?: "---",
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = defaultDimensions.medium)
                                        .clickable {
                                            // Picks the starting shop and draws the route to the selected one
                                            model.getSelectedShopFrom().value = shop
                                            // Setting the starting shop first makes the navigation
                                            // panel switch to EXIT and START/STOP and shows the
                                            // toggle. The path request passes false as the last
                                            // argument, the same value the escalator box sends.
                                            model.isGoNowDialog.value = false
                                            DataRepository.webview.value?.evaluateJavascript(
                                                "javascript:window.amapi.showPath('" +
                                                        shop.geoId + "','" +
                                                        selectedShop?.geoId + "',false)"
                                            ) {}
                                        }
                                )
                            }
                        }
                    )
                }

            }
        }
    }
}
