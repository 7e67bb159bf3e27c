/*
 * Shows one shop's details from a view model built from the navigation args, whose LiveData fields
 * are read as Compose state. It records a screen view, checks the favourite status once, and logs
 * the shop when it loads. The nav bar's favourite button switches between the two helpers below.
 * On success each helper writes the new status into the model's isFavourite, and on failure it
 * raises the shared dialog held in DataRepository.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.directory.ShopDetails
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG

@Composable
fun ShopDetailsScreen(
    args: ShopDetails.ShopDetailsArgs,
    onClickBack: () -> Unit,
    onClickOffer: (String) -> Unit,
    onClickOfferSeeAll: (String) -> Unit,
    onClickShop: (String) -> Unit,
    onClickShopSeeAll: (String) -> Unit,
    onClickSignIn: () -> Unit,
    onClickOpeningHours: () -> Unit,
    onClickComingSoon: (String) -> Unit,
    ) {
    // The screen name tracked is the name of the enclosing method
    val screenName = object {}.javaClass.enclosingMethod?.name
    // This call sits directly in the composable body, so it runs again on every recomposition of
    // this function, not just once.
    Analytics.trackScreenView(screenName)

    val factory: ViewModelProvider.Factory = ShopDetailsFactory(args)
    // viewModel returns the same instance for the current owner across recompositions, so the
    // factory and its args matter only when the model is first created.
    val model: ShopDetailsViewModel = viewModel(factory = factory)

    // Each observed value is null until its LiveData emits, which is why the checks below compare
    // against true instead of reading a plain Boolean.
    val shop = model.shop.observeAsState()
    val offers = model.offers.observeAsState()
    val similarShops = model.similarShops.observeAsState()
    val isFavourite = model.isFavourite.observeAsState()
    val isLoggedIn = model.isLoggedIn.observeAsState()

    val scrollState = rememberScrollState()
    val screenWidthDp = LocalConfiguration.current.screenWidthDp
    val context = LocalContext.current

    // Keyed on Unit, the favourite check runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        model.checkFavourite()
    }

    // Keyed on the shop value, this runs again once shop has loaded, so the view is logged then.
    DisposableEffect(shop.value) {
        shop.value?.let { shopVal ->
            Analytics.logShopViewed(shopVal)
        }
        // There is nothing to release, but DisposableEffect requires an onDispose block.
        onDispose { }
    }

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = null,
                onClickBack = onClickBack,
                isFavoriteButton = true,
                onClickFavourite = {
                    if (isFavourite.value == true) {
                        // The button's action depends on the current isFavourite, so a null status
                        // (not yet checked) takes the create branch.
                        deleteFavourite(model)
                    } else {
                        createFavourite(onClickSignIn, model, isLoggedIn)
                    }
                },
                isFavourite = isFavourite.value == true,
                scrollState = scrollState,
            )
        },
        containerColor = darkThemeBG,
        content = { paddingValues ->
            ConstraintLayout(
                modifier = Modifier
                    .verticalScroll(scrollState)
                    .background(darkThemeBG)
            ) {
                // The State holders themselves are passed in, not their current values.
                shopDetailsContent(
                    shop,
                    similarShops,
                    offers,
                    screenWidthDp,
                    context,
                    onClickShop,
                    onClickShopSeeAll,
                    onClickOffer,
                    onClickOfferSeeAll,
                    onClickOpeningHours
                )

            }
        }

    )
}

private fun createFavourite(
    onClickSignIn: () -> Unit,
    model: ShopDetailsViewModel,
    isLoggedIn: State<Boolean?>
){
    // Only an explicit false sends the user to sign in, so a null login state still goes on to the
    // create request.
    if (isLoggedIn.value == false){
        onClickSignIn.invoke()
    }else {
        model.createFavourite {
            if (it is Outcome.Success) {
                // This updates the observed isFavourite, which flips the nav bar icon. Any outcome
                // other than Success or Failure leaves everything unchanged.
                model.isFavourite.value = true
            } else if (it is Outcome.Failure) {
                // The title and message are set before isDialogShown, so the dialog already has
                // its text when it appears.
                DataRepository.dialogTitle.value = it.title
                DataRepository.dialogMessage.value = it.message
                DataRepository.isDialogShown.value = true
            }
        }
    }
}

/**
 * Unlike creating a favourite, deleting one does not check the login state first.
 */
private fun deleteFavourite(model: ShopDetailsViewModel){

    model.deleteFavourite {
        if (it is Outcome.Success) {
            model.isFavourite.value = false
        }else if (it is Outcome.Failure){
            DataRepository.dialogTitle.value = it.title
            DataRepository.dialogMessage.value = it.message
            DataRepository.isDialogShown.value = true
        }
    }

}
