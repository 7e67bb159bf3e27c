/*
 * Registers the rewards area's screens as destinations on a Navigation Compose graph. Each
 * extension function adds one destination whose route is the given root's route followed by a
 * slash and the screen's own route, so the same screens can be registered under more than one root
 * without route clashes. Destinations with arguments read them as strings from the back-stack
 * entry, wrap them in the screen's Args type and pass that to the screen. Each screen also
 * receives action objects built from the same navController and, for most of them, the root.
 */
package com.norlelio.mall.trx.navigation.rewards

import com.norlelio.mall.trx.services.ServerConfig
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.navArgument
import com.norlelio.mall.trx.general.WebView
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.rewards.CatalogueListScreen
import com.norlelio.mall.trx.rewards.CatalogueRewardScreen
import com.norlelio.mall.trx.rewards.ParticipatingStoresScreen
import com.norlelio.mall.trx.rewards.ReceiptDetailsScreen
import com.norlelio.mall.trx.rewards.ReceiptHistoryScreen
import com.norlelio.mall.trx.rewards.ReceiptSubmitScreen
import com.norlelio.mall.trx.rewards.RewardListScreen
import com.norlelio.mall.trx.rewards.RewardUseScanQRScreen
import com.norlelio.mall.trx.rewards.RewardUseScreen
import com.norlelio.mall.trx.rewards.RewardUseSuccessScreen
import com.norlelio.mall.trx.rewards.RewardsHistoryScreen
import com.norlelio.mall.trx.rewards.RewardsTab

/**
 * Registers the rewards tab destination, which has no arguments; every action object it receives
 * is built from the same navController and root.
 */
fun NavGraphBuilder.rewardsTab(
    navController: NavController,
    root: Destination
) {
    // The route is plain string interpolation, so a root route "home" and a tab route "rewards"
    // would give "home/rewards".
    composable("${root.route}/${RewardsTab.route}") {
        RewardsTab(
            RewardsTabToReceiptHistory(navController, root),
            RewardsTabToLogin(navController, root),
            RewardsTabToCatalogueReward(navController, root),
            RewardsTabToCatalogueList(navController, root),
            RewardsTabToRewardsHistory(navController, root),
            RewardsTabToLoginPassword(navController, root),
            RewardsTabToRewardList(navController, root),
            RewardsTabToEventExclusiveDetails(navController, root),
            RewardsTabToEventExclusiveList(navController, root),
            RewardsTabToLoyaltyProgramme(navController, root),
            RewardsTabToComingSoon(navController, root)
        )
    }
}

/**
 * Registers the reward use screen, keyed by a reward id taken from the route.
 */
fun NavGraphBuilder.rewardUse(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${RewardUse.routeWithArgs}") { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        // Both non-null assertions throw if the entry has no arguments bundle or no "rewardId"
        // string, so navigation must always fill in this placeholder.
        val rewardId = arguments.getString("rewardId")!!
        // RewardUseToParticipatingStores is given the same rewardId that the screen displays.
        RewardUseScreen(
            RewardUse.RewardUseArgs(rewardId = rewardId),
            RewardUseNavigateUp(navController),
            RewardUseToShopDetails(navController, root),
            RewardUseToHowToRedeem(navController, root),
            RewardUseToHowToRedeemExternal(navController, root),
            RewardUseToScanQr(navController, root),
            RewardUseToComingSoon(navController, root),
            RewardUseToParticipatingStores(navController, root, rewardId)
        )
    }
}

/**
 * Registers the QR scan step as a dialog destination rather than a full-screen one, so it is drawn
 * over the destination beneath it on the back stack.
 */
fun NavGraphBuilder.rewardUseScanQR(
    navController: NavController,
    root: Destination
) {
    // usePlatformDefaultWidth = false lifts the platform's default width limit on dialogs, leaving
    // the screen's own content to set its width.
    dialog(route = "${root.route}/${RewardUseScanQR.routeWithArgs}", dialogProperties = DialogProperties(usePlatformDefaultWidth = false)) { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        val rewardId = arguments.getString("rewardId")!!
        RewardUseScanQRScreen(
            RewardUseScanQR.RewardUseScanQRArgs(rewardId = rewardId),
            RewardUseScanQrNavigateUp(navController),
            RewardUseScanQrToSuccess(navController, root)
        )
    }
}

/**
 * Registers the success screen shown after a reward is used; it is keyed by a transaction id
 * rather than a reward id.
 */
fun NavGraphBuilder.rewardUseSuccess(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${RewardUseSuccess.routeWithArgs}") { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        // Throws if "transactionId" is missing from the arguments, just as the other argument
        // reads in these builders do.
        val transactionId = arguments.getString("transactionId")!!
        RewardUseSuccessScreen(
            RewardUseSuccess.RewardUseSuccessArgs(transactionId = transactionId),
            RewardUseSuccessNavigate(navController, root)
        )
    }
}

fun NavGraphBuilder.catalogueReward(
    navController: NavController,
    root: Destination
) {
    // catalogueId is read once and reused by CatalogueRewardToParticipatingStores, so the action
    // always targets the catalogue shown.
    composable("${root.route}/${CatalogueReward.routeWithArgs}") { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        val catalogueId = arguments.getString("catalogueId")!!
        CatalogueRewardScreen(
            CatalogueReward.CatalogueRewardArgs(catalogueId = catalogueId),
            CatalogueRewardNavigateUp(navController),
            CatalogueRewardToShopDetails(navController, root),
            CatalogueRewardToServiceSelection(navController, root),
            CatalogueRewardToPlainText(navController, root),
            CatalogueRewardToComingSoon(navController, root),
            CatalogueRewardToParticipatingStores(navController, root, catalogueId),
            CatalogueRewardToHowToRedeem(navController, root)
        )
    }
}

/**
 * Registers the list of catalogue rewards for one category, which leads on to the catalogue reward
 * screen.
 */
fun NavGraphBuilder.catalogueList(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${CatalogueList.routeWithArgs}") { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        // The category id is passed only through the Args object and is not given to either
        // action.
        val catalogueCategoryId = arguments.getString("catalogueCategoryId")!!
        CatalogueListScreen(
            CatalogueList.CatalogueListArgs(catalogueCategoryId = catalogueCategoryId),
            CatalogueListNavigateUp(navController),
            CatalogueListToCatalogueReward(navController, root)
        )
    }
}


fun NavGraphBuilder.participatingStoresCatalogue(
    navController: NavController,
    root: Destination
) {
    // Renders the same ParticipatingStoresScreen as participatingStoresReward, with the same actions.
    // Only the args type differs, so changes to the screen affect both routes.
    composable("${root.route}/${ParticipatingStoresCatalogue.routeWithArgs}") { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        val rewardId = arguments.getString("rewardId")!!
        ParticipatingStoresScreen(
            ParticipatingStoresCatalogue.ParticipatingStoresCatalogueArgs(rewardId = rewardId),
            ParticipatingStoresNavigateUp(navController),
            ParticipatingStoresToShopDetails(navController, root),
            ParticipatingStoresToServiceSelection(navController, root)
        )
    }
}

/**
 * Reads the same "rewardId" key as participatingStoresCatalogue, but from a route built from
 * ParticipatingStoresReward.
 */
fun NavGraphBuilder.participatingStoresReward(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${ParticipatingStoresReward.routeWithArgs}") { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        val rewardId = arguments.getString("rewardId")!!
        ParticipatingStoresScreen(
            ParticipatingStoresReward.ParticipatingStoresRewardArgs(rewardId = rewardId),
            ParticipatingStoresNavigateUp(navController),
            ParticipatingStoresToShopDetails(navController, root),
            ParticipatingStoresToServiceSelection(navController, root)
        )
    }
}

/**
 * Registers the reward list, which has no arguments; from it the user can move on to the reward
 * use screen.
 */
fun NavGraphBuilder.rewardList(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${RewardList.route}") {
        RewardListScreen(
            RewardListNavigateUp(navController),
            RewardListToRewardUse(navController, root)
        )
    }
}

/**
 * Registers the rewards history screen, whose only action is the navigate-up object.
 */
fun NavGraphBuilder.rewardsHistory(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${RewardsHistory.route}") {
        RewardsHistoryScreen(
            RewardsHistoryNavigateUp(navController)
        )
    }
}

/**
 * Registers the receipt history screen, which links to both submitting a new receipt and viewing
 * one receipt's details.
 */
fun NavGraphBuilder.receiptHistory(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${ReceiptHistory.route}") {
        ReceiptHistoryScreen(
            ReceiptHistoryNavigateUp(navController),
            ReceiptHistoryToReceiptSubmit(navController, root),
            ReceiptHistoryToReceiptDetails(navController, root)
        )
    }
}

/**
 * Registers the plain ReceiptSubmit.route, with no argument placeholder; receiptResubmit registers
 * the argument form as a separate destination.
 */
fun NavGraphBuilder.receiptSubmit(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${ReceiptSubmit.route}") {
        // A fresh submission has no original receipt to refer to
        ReceiptSubmitScreen(
            ReceiptSubmit.ReceiptSubmitArgs(originalReceiptSubmissionId = null),
            ReceiptSubmitNavigateUp(navController)
        )
    }
}

/**
 * Registers the resubmission variant of the receipt submit screen, which differs from
 * receiptSubmit only in carrying the id of the earlier submission.
 */
fun NavGraphBuilder.receiptResubmit(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${ReceiptSubmit.routeWithArgs}") { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        // Unlike receiptSubmit, this id is asserted non-null, so this destination always produces
        // Args with a real original submission id.
        val originalReceiptSubmissionId = arguments.getString("originalReceiptSubmissionId")!!
        ReceiptSubmitScreen(
            ReceiptSubmit.ReceiptSubmitArgs(originalReceiptSubmissionId = originalReceiptSubmissionId),
            ReceiptSubmitNavigateUp(navController)
        )
    }
}

/**
 * This is the only builder here that declares its argument with navArgument; it names "receiptId"
 * and gives it the string type.
 */
fun NavGraphBuilder.receiptDetails(
    navController: NavController,
    root: Destination
) {
    composable(
        route = "${root.route}/${ReceiptDetails.routeWithArgs}",
        arguments = listOf(
            navArgument("receiptId") { type = NavType.StringType }
        )
    ) { backStackEntry ->
        val arguments = backStackEntry.arguments!!
        // The declared StringType matches the getString read; the value is still asserted non-null
        // and throws if absent.
        val receiptId = arguments.getString("receiptId")!!
        ReceiptDetailsScreen(
            ReceiptDetails.ReceiptDetailsArgs(receiptId = receiptId),
            ReceiptDetailsNavigateUp(navController),
            ReceiptDetailsToReceiptResubmit(navController, root)
        )
    }
}

/**
 * Registers a web page screen rather than a native one; it takes no arguments and ignores root
 * apart from building the route.
 */
fun NavGraphBuilder.howToRedeem(
    navController: NavController,
    root: Destination
) {
    composable("${root.route}/${HowToRedeem.route}") {
        // The page address is ServerConfig.contentBase with a fixed path appended and no separator
        // added, so the result depends on contentBase ending in a slash.
        WebView(
            ServerConfig.contentBase + "how-to-redeem-reward/",
            HowToRedeemNavigateUp(navController),
            "How to redeem"
        )
    }
}

fun NavGraphBuilder.howToRedeemExternal(
    navController: NavController,
    root: Destination
) {
    // Shares the title and back action with howToRedeem; only the page loaded differs.
    composable("${root.route}/${HowToRedeemExternal.route}") {
        // Reuses HowToRedeemNavigateUp instead of a separate navigate-up type for the external
        // variant.
        WebView(
            ServerConfig.contentBase + "how-to-redeem-external-reward/",
            HowToRedeemNavigateUp(navController),
            "How to redeem"
        )
    }
}
