/*
 * Registers the directory area's composable screens into a navigation graph, each under a route
 * that starts with the given root destination's route. Each screen reads its ids from the
 * back-stack entry's arguments and wraps them in an args object. Its callbacks build the next
 * route by joining root.route, a route name and an id with "/", and navigateUp handles back. A
 * target can only be matched when its own builder was called on the same graph with the same root.
 */
package com.norlelio.mall.trx.navigation.directory

import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.norlelio.mall.trx.directory.DirectoryMapScreen
import com.norlelio.mall.trx.directory.DirectoryScreen
import com.norlelio.mall.trx.directory.OpeningHoursScreen
import com.norlelio.mall.trx.directory.ServiceSelectionScreen
import com.norlelio.mall.trx.directory.ShopDetailsScreen
import com.norlelio.mall.trx.directory.ShopListScreen
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.Login
import com.norlelio.mall.trx.navigation.general.ComingSoon
import com.norlelio.mall.trx.navigation.home.OfferDetails
import com.norlelio.mall.trx.navigation.home.OfferList
import com.norlelio.mall.trx.navigation.login.LoginPassword

/**
 * Entry screen of the tab. Search opens the plain Directory route, which maps to the registration
 * in directory() that passes a null category. A category click appends its id, which maps to the
 * routeWithArgs registration.
 */
fun NavGraphBuilder.directoryTab(
    navController: NavController, root: Destination
) {
    composable(route = root.route + "/" + DirectoryTab.route) {
        DirectoryMapScreen(
            onClickSearch = { navController.navigate(route = root.route + "/" + Directory.route) },
            onClickCategory = { categoryId ->
                navController.navigate(
                    route = root.route + "/" + Directory.route + "/" + categoryId
                )
            })
    }

}

/**
 * Registers DirectoryScreen twice so the same screen can be reached with or without a category.
 * Both copies carry identical shop and service callbacks, so a change to one must be made to the
 * other.
 */
fun NavGraphBuilder.directory(
    navController: NavController, root: Destination
) {
    composable(route = root.route + "/" + Directory.routeWithArgs) {
        // Both non-null assertions throw if the entry has no arguments bundle or no categoryId
        // string. Missing values therefore crash instead of falling back to the unfiltered screen.
        val directoryArg = Directory.DirectoryArgs(it.arguments!!.getString("categoryId")!!)
        DirectoryScreen(
            args = directoryArg,
            onClickBack = { navController.navigateUp() },
            onShopClick = { shopId ->
                navController.navigate(route = root.route + "/" + ShopDetails.route + "/" + shopId)
            },
            onClickSelectService = { serviceId ->
                navController.navigate(route = root.route + "/" + ServiceSelection.route + "/" + serviceId)
            }
        )
    }
    composable(route = root.route + "/" + Directory.route) {
        // The route without arguments has nothing to read, so the category is passed as null
        // explicitly.
        val directoryArg = Directory.DirectoryArgs(null)
        DirectoryScreen(
            args = directoryArg,
            onClickBack = { navController.navigateUp() },
            onShopClick = { shopId ->
                navController.navigate(route = root.route + "/" + ShopDetails.route + "/" + shopId)
            },
            onClickSelectService = { serviceId ->
                navController.navigate(route = root.route + "/" + ServiceSelection.route + "/" + serviceId)
            }
        )
    }
}

fun NavGraphBuilder.shopList(
    navController: NavController, root: Destination
) {
    composable(route = root.route + "/" + ShopList.routeWithArgs) {
        // Unlike the other screens, shopId is not asserted non-null here, so a missing argument
        // reaches ShopListArgs as null.
        val shopListArg = ShopList.ShopListArgs(
            shopId = it.arguments!!.getString("shopId")
        )
        ShopListScreen(args = shopListArg,
            onClickBack = { navController.navigateUp() },
            onClickShop = { shopId ->
                navController.navigate(route = root.route + "/" + ShopDetails.route + "/" + shopId)
            }
        )
    }
}

fun NavGraphBuilder.shopDetails(
    navController: NavController, root: Destination
) {
    // As an example, with root.route "home", ShopDetails.route "shop" and shopId "7", onClickShop
    // navigates to "home/shop/7". That matches this same composable and pushes a second details
    // entry on top of the current one.
    composable(route = root.route + "/" + ShopDetails.routeWithArgs) {
        // Read once here. The opening-hours callback below reuses this id, while
        // onClickShop uses its own shadowing parameter.
        val shopId = it.arguments!!.getString("shopId")!!
        val shopDetailsArg = ShopDetails.ShopDetailsArgs(
            shopId = shopId
        )
        // The login route is the only target not prefixed with root.route. In
        // onClickComingSoon, `it` is that callback's own argument, not the back-stack entry.
        ShopDetailsScreen(args = shopDetailsArg,
            onClickBack = { navController.navigateUp() },
            onClickOffer = { offerId ->
                navController.navigate(route = root.route + "/" + OfferDetails.route + "/" + offerId)
            },
            onClickOfferSeeAll = { offerId ->
                navController.navigate(route = root.route + "/" + OfferList.route + "/" + offerId)
            },
            onClickShop = { shopId ->
                navController.navigate(route = root.route + "/" + ShopDetails.route + "/" + shopId)
            },
            onClickShopSeeAll = { shopId ->
                navController.navigate(route = root.route + "/" + ShopList.route + "/" + shopId)
            },
            onClickSignIn = {
                navController.navigate(route = Login.route + "/" + LoginPassword.route)
            },
            onClickOpeningHours = {
                navController.navigate(route = root.route + "/" + OpeningHours.route + "/" + shopId)
            },
            onClickComingSoon = {
                navController.navigate(route = root.route + "/" + ComingSoon.route + "/" + it)
            }
        )
    }
}

/**
 * Reached from the opening-hours callback in shopDetails(), which appends the shop id. The id is
 * asserted non-null below.
 */
fun NavGraphBuilder.openingHours(
    navController: NavController, root: Destination
) {
    composable(route = root.route + "/" + OpeningHours.routeWithArgs) {
        val openingHoursArg = OpeningHours.OpeningHoursArgs(
            it.arguments!!.getString("shopId")!!
        )
        OpeningHoursScreen(
            args = openingHoursArg,
            onClickBack = { navController.navigateUp() }
        )
    }
}

fun NavGraphBuilder.serviceSelection(
    navController: NavController, root: Destination
) {
    // Reached from DirectoryScreen's service callback, which appends serviceId. The id is asserted
    // non-null, so a route without it throws.
    composable(route = root.route + "/" + ServiceSelection.routeWithArgs) {
        val serviceSelectionArgs =
            ServiceSelection.ServiceSelectionArgs(it.arguments!!.getString("serviceId")!!)
        ServiceSelectionScreen(
            args = serviceSelectionArgs,
            onClickBack = { navController.navigateUp() }
        )
    }
}
