/*
 * Two Compose screens list the stores taking part in a catalogue entry or in a reward. Each builds
 * its view model from navigation arguments through a factory and observes that model's
 * participatingStores LiveData. Each store becomes one tappable row with a title on the left and
 * the unit number and a chevron on the right. Both screens route taps the same way: shops go to
 * onClickShop by id, list-style services go to onClickSelectService by code, and other services
 * are highlighted on the shared map instance. The screens differ in where the row title comes from
 * and in that only the catalogue screen records a screen view.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.manager_mall.LocationType
import com.norlelio.mall.trx.navigation.rewards.ParticipatingStoresCatalogue
import com.norlelio.mall.trx.navigation.rewards.ParticipatingStoresReward
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.Typography
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions

/**
 * The overload for catalogue navigation; Kotlin picks it by the type of args, since both overloads
 * share every other parameter.
 */
@Composable
fun ParticipatingStoresScreen(
    args: ParticipatingStoresCatalogue.ParticipatingStoresCatalogueArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
    onClickSelectService: (String) -> Unit,
) {
    // The anonymous object's class sits inside this function, so enclosingMethod resolves at
    // runtime to this function's name, which is passed as the screen name.
    Analytics.trackScreenView(object{}.javaClass.enclosingMethod?.name)

    // viewModel() returns the instance already held by the current ViewModelStoreOwner if one
    // exists, so the factory and its args only matter the first time this owner asks for the
    // model.
    val viewModel: ParticipatingStoresCatalogueViewModel = viewModel(factory = ParticipatingStoresCatalogueFactory(args))

    // With no initial value, observeAsState yields null until the LiveData first emits, so the
    // body stays blank until then.
    val participatingStores by viewModel.participatingStores.observeAsState()

    // All rows live in a scrolling Column rather than a lazy list, so every store row is composed
    // at once.
    val scrollState = rememberScrollState()

    // Only the Scaffold's top padding is applied to the content; bottom content padding is not
    // used.
    Scaffold (
        topBar = {
            NavigationBar(
                screenTitle = "Participating Shops",
                onClickBack = onClickBack
            )
        },
        containerColor = darkThemeBG
    ){ contentPadding ->
        Column(
            modifier = Modifier
                .padding(top = contentPadding.calculateTopPadding())
                .fillMaxSize()
                .background(darkThemeBG)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start


        ) {

            // A null list and an empty list both render no rows and no empty-state message.
            participatingStores?.let { stores ->
                stores.forEach { store ->

                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A row only reacts to taps when abuzzPOIId is non-empty, even if an
                            // abuzzPOI object is present; otherwise the click is consumed and
                            // nothing happens.
                            if (!store.abuzzPOIId.isNullOrEmpty()) {
                                store.abuzzPOI?.let {
                                    // The type check runs first, so a SHOP whose isShowList is
                                    // true still goes to onClickShop; a null isShowList counts as
                                    // false and falls through to the map branch.
                                    if (it.type == LocationType.SHOP) {
                                        it.id?.let { poiId ->
                                            onClickShop(poiId)
                                        }
                                    } else if (it.isShowList == true) {
                                        it.code?.let { code ->
                                            onClickSelectService(code)
                                        }

                                    } else {
                                        // If getInstance() returns null, or the point has no code,
                                        // the tap does nothing.
                                        it.code?.let { code ->
                                            AMapViewInstance.getInstance()?.showAndSelectServicesByCode(code)
                                        }
                                    }
                                }
                            }
                        }
                        .padding(
                            horizontal = defaultDimensions.medium,
                            vertical = defaultDimensions.small + defaultDimensions.extraSmall
                        ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The title comes from the store record's own name, cut to one line.
                        Text(
                            store.name,
                            style = Typography.body1,
                            maxLines = 1
                        )
                        // Grouping the unit number and chevron in one inner Row makes SpaceBetween
                        // push them to the right edge together as a single block.
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A store without a unit number shows a single dash.
                            Text(
                                store.unitNo ?: "-",
                                style = Typography.body2,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
                            Image(
                                painter = painterResource(id = R.drawable.ic_right_chevron),
                                contentDescription = "Chevron Right"
                            )
                        }
                    }
                }
            }



        }



    }
}

/**
 * The overload for reward navigation. It mirrors the catalogue screen but makes no analytics call.
 */
@Composable
fun ParticipatingStoresScreen(
    args: ParticipatingStoresReward.ParticipatingStoresRewardArgs,
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
    onClickSelectService: (String) -> Unit,
) {
    // The same owner-scoped reuse applies here, keyed by the reward view model's class.
    val viewModel: ParticipatingStoresRewardViewModel = viewModel(factory = ParticipatingStoresRewardFactory(args))

    val participatingStores by viewModel.participatingStores.observeAsState()

    val scrollState = rememberScrollState()

    Scaffold (
        topBar = {
            NavigationBar(
                screenTitle = "Participating Shops",
                onClickBack = onClickBack
            )
        },
        containerColor = darkThemeBG
    ){ contentPadding ->
        Column(
            modifier = Modifier
                .padding(top = contentPadding.calculateTopPadding())
                .fillMaxSize()
                .background(darkThemeBG)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start


        ) {

            // A null or empty list renders no rows here either.
            participatingStores?.let { stores ->
                stores.forEach { store ->

                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The same gate applies: without a non-empty abuzzPOIId the tap is
                            // ignored.
                            if (!store.abuzzPOIId.isNullOrEmpty()) {
                                store.abuzzPOI?.let {
                                    // The same order holds: a type of SHOP beats isShowList, and a
                                    // null isShowList falls to the map branch.
                                    if (it.type == LocationType.SHOP) {
                                        it.id?.let { poiId ->
                                            onClickShop(poiId)
                                        }
                                    } else if (it.isShowList == true) {
                                        it.code?.let { code ->
                                            onClickSelectService(code)
                                        }

                                    } else {
                                        // This does nothing when the shared map instance or the
                                        // point's code is missing.
                                        it.code?.let { code ->
                                            AMapViewInstance.getInstance()?.showAndSelectServicesByCode(code )
                                        }
                                    }
                                }
                            }
                        }
                        .padding(
                            horizontal = defaultDimensions.medium,
                            vertical = defaultDimensions.small + defaultDimensions.extraSmall
                        ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Unlike the catalogue screen, the title comes from the linked point of
                        // interest. It falls back to three dashes when the point or its title is
                        // null, for example for a store with no linked point.
                        Text(
                            store.abuzzPOI?.title ?: "---",
                            style = Typography.body1,
                            maxLines = 1
                        )
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // This uses the same one-dash placeholder for a missing unit number as
                            // the catalogue screen.
                            Text(
                                store.unitNo ?: "-",
                                style = Typography.body2,
                                maxLines = 1
                            )
                            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
                            Image(
                                painter = painterResource(id = R.drawable.ic_right_chevron),
                                contentDescription = "Chevron Right"
                            )
                        }
                    }
                }
            }



        }



    }
}
