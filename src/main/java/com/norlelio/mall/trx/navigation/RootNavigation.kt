/*
 * Builds the app's whole Compose navigation graph from per-area registration functions, each
 * called with the NavController and a Destination. RootNavigation creates the NavHost, adds one
 * nested graph each for Login, Home, Directory, Rewards, Account and Concierge, then registers
 * some screens a second time at the top level with Dialog as their root. Each add…TopLevel
 * function opens a nested graph whose start route joins the root's route and a tab's route with a
 * slash. Screens shared by several areas, and the whole login flow, are registered again inside
 * each area's graph, each time with that graph's own root.
 */
package com.norlelio.mall.trx.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.navigation
import com.norlelio.mall.trx.navigation.account.AccountTab
import com.norlelio.mall.trx.navigation.account.aboutUs
import com.norlelio.mall.trx.navigation.account.accountTab
import com.norlelio.mall.trx.navigation.account.changePassword
import com.norlelio.mall.trx.navigation.account.contactUs
import com.norlelio.mall.trx.navigation.account.deleteAccount
import com.norlelio.mall.trx.navigation.account.editProfile
import com.norlelio.mall.trx.navigation.account.myFavourites
import com.norlelio.mall.trx.navigation.account.myProfile
import com.norlelio.mall.trx.navigation.account.notificationSettings
import com.norlelio.mall.trx.navigation.account.privacyPolicy
import com.norlelio.mall.trx.navigation.account.termsConditions
import com.norlelio.mall.trx.navigation.concierge.ConciergeTab
import com.norlelio.mall.trx.navigation.concierge.aiConcierge
import com.norlelio.mall.trx.navigation.concierge.aiConciergeDetails
import com.norlelio.mall.trx.navigation.concierge.aiConciergeHistory
import com.norlelio.mall.trx.navigation.concierge.aiConciergeSaved
import com.norlelio.mall.trx.navigation.concierge.allServices
import com.norlelio.mall.trx.navigation.concierge.bookService
import com.norlelio.mall.trx.navigation.concierge.bookingDetails
import com.norlelio.mall.trx.navigation.concierge.bookingSuccess
import com.norlelio.mall.trx.navigation.concierge.callForValet
import com.norlelio.mall.trx.navigation.concierge.conciergeTab
import com.norlelio.mall.trx.navigation.concierge.findMyCar
import com.norlelio.mall.trx.navigation.concierge.findMyCarAddCar
import com.norlelio.mall.trx.navigation.concierge.findMyCarManageCars
import com.norlelio.mall.trx.navigation.concierge.myBookings
import com.norlelio.mall.trx.navigation.concierge.parkingAvailability
import com.norlelio.mall.trx.navigation.concierge.parkingInfo
import com.norlelio.mall.trx.navigation.concierge.serviceBookingSlots
import com.norlelio.mall.trx.navigation.concierge.serviceDetails
import com.norlelio.mall.trx.navigation.concierge.serviceList
import com.norlelio.mall.trx.navigation.concierge.serviceTerms
import com.norlelio.mall.trx.navigation.directory.DirectoryTab
import com.norlelio.mall.trx.navigation.directory.directory
import com.norlelio.mall.trx.navigation.directory.directoryTab
import com.norlelio.mall.trx.navigation.directory.openingHours
import com.norlelio.mall.trx.navigation.directory.serviceSelection
import com.norlelio.mall.trx.navigation.directory.shopDetails
import com.norlelio.mall.trx.navigation.directory.shopList
import com.norlelio.mall.trx.navigation.general.comingSoon
import com.norlelio.mall.trx.navigation.general.loyaltyProgramme
import com.norlelio.mall.trx.navigation.general.plainText
import com.norlelio.mall.trx.navigation.general.privacyPolicyDialog
import com.norlelio.mall.trx.navigation.general.termsConditionsDialog
import com.norlelio.mall.trx.navigation.home.HomeTab
import com.norlelio.mall.trx.navigation.home.announcementDetails
import com.norlelio.mall.trx.navigation.home.eventDetails
import com.norlelio.mall.trx.navigation.home.eventExclusiveDetails
import com.norlelio.mall.trx.navigation.home.eventExclusiveList
import com.norlelio.mall.trx.navigation.home.eventExclusiveSessions
import com.norlelio.mall.trx.navigation.home.eventList
import com.norlelio.mall.trx.navigation.home.eventRSVP
import com.norlelio.mall.trx.navigation.home.eventRSVPSuccess
import com.norlelio.mall.trx.navigation.home.eventTicket
import com.norlelio.mall.trx.navigation.home.eventTickets
import com.norlelio.mall.trx.navigation.home.homeTab
import com.norlelio.mall.trx.navigation.home.inboxDetails
import com.norlelio.mall.trx.navigation.home.inboxList
import com.norlelio.mall.trx.navigation.home.offerDetails
import com.norlelio.mall.trx.navigation.home.offerList
import com.norlelio.mall.trx.navigation.login.LoginPassword
import com.norlelio.mall.trx.navigation.login.loginDone
import com.norlelio.mall.trx.navigation.login.loginOTP
import com.norlelio.mall.trx.navigation.login.loginPassword
import com.norlelio.mall.trx.navigation.login.loginRegister
import com.norlelio.mall.trx.navigation.login.loginReset
import com.norlelio.mall.trx.navigation.login.loginResetNewPassword
import com.norlelio.mall.trx.navigation.rewards.RewardsTab
import com.norlelio.mall.trx.navigation.rewards.catalogueList
import com.norlelio.mall.trx.navigation.rewards.catalogueReward
import com.norlelio.mall.trx.navigation.rewards.howToRedeem
import com.norlelio.mall.trx.navigation.rewards.howToRedeemExternal
import com.norlelio.mall.trx.navigation.rewards.participatingStoresCatalogue
import com.norlelio.mall.trx.navigation.rewards.participatingStoresReward
import com.norlelio.mall.trx.navigation.rewards.receiptDetails
import com.norlelio.mall.trx.navigation.rewards.receiptHistory
import com.norlelio.mall.trx.navigation.rewards.receiptResubmit
import com.norlelio.mall.trx.navigation.rewards.receiptSubmit
import com.norlelio.mall.trx.navigation.rewards.rewardList
import com.norlelio.mall.trx.navigation.rewards.rewardUse
import com.norlelio.mall.trx.navigation.rewards.rewardUseScanQR
import com.norlelio.mall.trx.navigation.rewards.rewardUseSuccess
import com.norlelio.mall.trx.navigation.rewards.rewardsHistory
import com.norlelio.mall.trx.navigation.rewards.rewardsTab

/**
 * Needs a NavHostController, not just a NavController, because NavHost takes one. The same
 * controller is passed to every registration call, so all screens navigate through one back stack.
 */
@Composable
fun RootNavigation(
    navController: NavHostController,
    modifier: Modifier = Modifier
) {
    // The start destination is Home's nested graph, so launching the app opens whatever start
    // route addHomeTopLevel sets, HomeTab under Home.
    NavHost(
        navController = navController,
        startDestination = Home.route,
        modifier = modifier,
    ) {
        // Only the order of these calls differs from the nested graphs. Each call adds the
        // destinations of one area to this NavHost before it is shown.
        addLoginTopLevel(navController, Login)
        addHomeTopLevel(navController, Home)
        addDirectoryTopLevel(navController, Directory)
        addRewardsTopLevel(navController, Rewards)
        addAccountTopLevel(navController, Account)
        addConciergeTopLevel(navController, Concierge)
        // These calls reuse the same screen registrations as the tab graphs but pass Dialog
        // instead of a tab root. As a result the screens are also reachable directly under the
        // top-level graph and not only inside a tab.
        callForValet(navController, Dialog)
        myProfile(navController, Dialog)
        eventExclusiveList(navController, Dialog)
        catalogueList(navController, Dialog)
        aiConcierge(navController, Dialog)
        aiConciergeSaved(navController, Dialog)
        aiConciergeHistory(navController, Dialog)
        aiConciergeDetails(navController, Dialog)
        eventTicket(navController, Dialog)
        bookingDetails(navController, Dialog)
        privacyPolicyDialog(navController, Dialog)
        termsConditionsDialog(navController, Dialog)
    }
}

/**
 * Registers the login flow as its own nested graph. The graph's route is always Login.route, while
 * its start route is built from root.route. The two share a prefix only when root is Login, which
 * is what every call in this file passes.
 */
fun NavGraphBuilder.addLoginTopLevel(navController: NavController, root: Destination) {
    // With a root route of a and a LoginPassword route of b, the start route is "a/b". Navigating
    // to Login.route therefore opens the password screen first. The string only resolves if
    // loginPassword registers under the same joined form.
    navigation(startDestination = "${root.route}/${LoginPassword.route}", route = Login.route) {
        loginOTP(navController, root)
        loginRegister(navController, root)
        loginDone(navController, root)
        loginReset(navController, root)
        loginResetNewPassword(navController, root)
        loginPassword(navController, root)
        // comingSoon is added here and at the end of every other area graph. Each area therefore
        // has its own copy of it under its root.
        comingSoon(navController, root)
    }
}

/**
 * Holds the Home tab and the screens reached from it. Several of them, such as shop, offer, event,
 * inbox and catalogue screens, also appear in other area graphs.
 */
fun NavGraphBuilder.addHomeTopLevel(navController: NavController, root: Destination) {
    navigation(startDestination = "${root.route}/${HomeTab.route}", route = Home.route) {
        // Nests a full login graph inside Home, so a login reached from Home stays inside Home's
        // graph. The same nesting is repeated in Directory, Rewards, Concierge and Account.
        addLoginTopLevel(navController, Login)
        // Shop screens come from the directory package but are registered with Home's root, so
        // each area gets its own instance of them.
        shopDetails(navController, root)
        shopList(navController, root)
        openingHours(navController, root)
        serviceSelection(navController, root)
        homeTab(navController, root)
        announcementDetails(navController, root)
        offerDetails(navController, root)
        offerList(navController, root)
        eventDetails(navController, root)
        eventList(navController, root)
        // This registration uses Home's root. RootNavigation registers eventExclusiveList a second
        // time with Dialog.
        eventExclusiveList(navController, root)
        eventExclusiveDetails(navController, root)
        eventExclusiveSessions(navController, root)
        eventRSVP(navController, root)
        eventRSVPSuccess(navController, root)
        eventTickets(navController, root)
        eventTicket(navController, root)
        inboxList(navController, root)
        inboxDetails(navController, root)
        catalogueReward(navController, root)
        catalogueList(navController, root)
        loyaltyProgramme(navController, root)
        comingSoon(navController, root)
    }
}

/**
 * Directory's graph starts at DirectoryTab. Besides its own directory screen, it reuses shop,
 * opening-hours, service-selection and offer screens with Directory as root.
 */
fun NavGraphBuilder.addDirectoryTopLevel(navController: NavController, root: Destination) {
    navigation(startDestination = "${root.route}/${DirectoryTab.route}", route = Directory.route) {
        addLoginTopLevel(navController, Login)
        directoryTab(navController, root)
        directory(navController, root)
        shopList(navController, root)
        shopDetails(navController, root)
        openingHours(navController, root)
        serviceSelection(navController, root)
        offerDetails(navController, root)
        offerList(navController, root)
        comingSoon(navController, root)
    }
}

/**
 * Rewards is the largest area graph. It combines reward, catalogue, receipt and redemption screens
 * with the event-exclusive flow, so that flow has a Rewards-rooted copy in addition to the Home
 * one.
 */
fun NavGraphBuilder.addRewardsTopLevel(navController: NavController, root: Destination) {
    navigation(startDestination = "${root.route}/${RewardsTab.route}", route = Rewards.route) {
        addLoginTopLevel(navController, Login)
        shopDetails(navController, root)
        shopList(navController, root)
        openingHours(navController, root)
        serviceSelection(navController, root)
        // plainText is registered only in this graph.
        plainText(navController, root)
        rewardsTab(navController, root)
        rewardUse(navController, root)
        rewardUseScanQR(navController, root)
        rewardUseSuccess(navController, root)
        catalogueReward(navController, root)
        catalogueList(navController, root)
        rewardList(navController, root)
        rewardsHistory(navController, root)
        participatingStoresCatalogue(navController, root)
        participatingStoresReward(navController, root)
        receiptSubmit(navController, root)
        receiptResubmit(navController, root)
        receiptHistory(navController, root)
        receiptDetails(navController, root)
        // This block repeats the event-exclusive registrations from Home with Rewards as root, so
        // both areas have their own copy of the flow.
        eventExclusiveList(navController, root)
        eventExclusiveDetails(navController, root)
        eventExclusiveSessions(navController, root)
        eventRSVP(navController, root)
        eventRSVPSuccess(navController, root)
        eventTickets(navController, root)
        eventTicket(navController, root)
        howToRedeem(navController, root)
        howToRedeemExternal(navController, root)
        loyaltyProgramme(navController, root)
        comingSoon(navController, root)
    }
}

/**
 * Concierge's graph starts at ConciergeTab. It covers bookings, valet, car finding, parking and
 * the AI concierge screens.
 */
fun NavGraphBuilder.addConciergeTopLevel(navController: NavController, root: Destination) {
    navigation(startDestination = "${root.route}/${ConciergeTab.route}", route = Concierge.route) {
        addLoginTopLevel(navController, Login)
        conciergeTab(navController, root)
        myBookings(navController, root)
        serviceDetails(navController, root)
        serviceList(navController, root)
        allServices(navController, root)
        serviceTerms(navController, root)
        bookService(navController, root)
        bookingSuccess(navController, root)
        serviceBookingSlots(navController, root)
        bookingDetails(navController, root)
        // callForValet, the aiConcierge screens and bookingDetails also have Dialog-rooted
        // registrations in RootNavigation. This copy is the one under Concierge.
        callForValet(navController, root)
        findMyCar(navController, root)
        findMyCarAddCar(navController, root)
        findMyCarManageCars(navController, root)
        parkingAvailability(navController, root)
        aiConcierge(navController, root)
        aiConciergeSaved(navController, root)
        aiConciergeHistory(navController, root)
        aiConciergeDetails(navController, root)
        // Shop and opening-hours screens are added here but serviceSelection is not, unlike in
        // Home, Directory and Rewards.
        parkingInfo(navController, root)
        shopDetails(navController, root)
        shopList(navController, root)
        openingHours(navController, root)
        comingSoon(navController, root)
    }
}

/**
 * Account's graph starts at AccountTab and holds profile, settings, legal and support screens.
 */
fun NavGraphBuilder.addAccountTopLevel(navController: NavController, root: Destination) {
    navigation(startDestination = "${root.route}/${AccountTab.route}", route = Account.route) {
        addLoginTopLevel(navController, Login)
        shopDetails(navController, root)
        shopList(navController, root)
        openingHours(navController, root)
        accountTab(navController, root)
        // myProfile is also registered with Dialog at the top level.
        myProfile(navController, root)
        editProfile(navController, root)
        changePassword(navController, root)
        notificationSettings(navController, root)
        myFavourites(navController, root)
        deleteAccount(navController, root)
        inboxList(navController, root)
        inboxDetails(navController, root)
        eventTickets(navController, root)
        eventTicket(navController, root)
        contactUs(navController, root)
        aboutUs(navController, root)
        // privacyPolicy and termsConditions here are separate registrations from
        // privacyPolicyDialog and termsConditionsDialog, which are added only in RootNavigation
        // with Dialog.
        privacyPolicy(navController, root)
        termsConditions(navController, root)
        loyaltyProgramme(navController, root)
        comingSoon(navController, root)
    }
}
