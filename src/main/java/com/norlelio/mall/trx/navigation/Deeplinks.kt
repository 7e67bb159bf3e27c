/*
 * Turns a deep link's type, category and id strings into NavController navigations. processScheme
 * matches type first and, for some types, category next. Login-only cases return early when
 * DataRepository reports a logged-out user. Tab-level links call switchTab with a root destination
 * before navigating to a "<root>/<screen>" route built from Destination route strings, while
 * Dialog-rooted screens skip the tab switch. A type or category that matches no branch changes
 * nothing, and exceptions thrown while navigating are printed instead of propagated.
 */
package com.norlelio.mall.trx.navigation

import androidx.navigation.NavController

import com.norlelio.mall.trx.manager_cms.valet.CMSGetActiveTicketAPI
import com.norlelio.mall.trx.navigation.account.MyFavourites
import com.norlelio.mall.trx.navigation.account.MyProfile
import com.norlelio.mall.trx.navigation.concierge.AIConcierge
import com.norlelio.mall.trx.navigation.concierge.BookingDetails
import com.norlelio.mall.trx.navigation.concierge.CallForValet
import com.norlelio.mall.trx.navigation.concierge.MyBookings
import com.norlelio.mall.trx.navigation.concierge.ParkingAvailability
import com.norlelio.mall.trx.navigation.home.EventExclusiveList
import com.norlelio.mall.trx.navigation.home.EventList
import com.norlelio.mall.trx.navigation.home.EventTicket
import com.norlelio.mall.trx.navigation.home.InboxList
import com.norlelio.mall.trx.navigation.home.OfferList
import com.norlelio.mall.trx.navigation.rewards.CatalogueList
import com.norlelio.mall.trx.navigation.rewards.ReceiptHistory
import com.norlelio.mall.trx.navigation.rewards.RewardList
import com.norlelio.mall.trx.navigation.rewards.RewardsHistory
import com.norlelio.mall.trx.services.DataRepository

/**
 * A null type does nothing; a navigate call that throws, for example IllegalArgumentException for
 * a route missing from the graph, is caught below.
 */
fun processScheme(type: String?, category: String?, id: String?, navController: NavController) {
    if (type != null) {
        try {
            when (type) {
                "account" -> {
                    // Only an explicit false blocks the link; a null login value passes, since
                    // null == false is false. Any category, such as "settings", still switches to
                    // the tab.
                    if (DataRepository.isLoggedIn.value == false) return

                    switchTab(navController = navController, selected = Account)

                    if (category == "profile") {
                        navController.navigate("${Account.route}/${MyProfile.route}")
                    }
                    if (category == "favourites") {
                        navController.navigate("${Account.route}/${MyFavourites.route}")
                    }
                }

                "events" -> {
                    // An unknown category does nothing, not even a tab switch, because each branch
                    // calls switchTab itself.
                    if (category == null) return

                    when (category) {
                        "latest" -> {
                            switchTab(navController = navController, selected = Home)
                            navController.navigate("${Home.route}/${EventList.route}")
                        }

                        "exclusive" -> {
                            // Only the exclusive list needs login; "latest" and "ticket" open
                            // without it.
                            if (DataRepository.isLoggedIn.value == false) return

                            switchTab(navController = navController, selected = Home)
                            navController.navigate("${Home.route}/${EventExclusiveList.route}")
                        }

                        "ticket" -> {
                            // Opens on the Dialog root with no tab switch; id "42" gives
                            // "dialog/<EventTicket.route>/42".
                            navController.navigate("${Dialog.route}/${EventTicket.route}/${id}")
                        }
                    }
                }

                "offers" -> {
                    if (category == "latest") {
                        switchTab(navController = navController, selected = Home)
                        // Only "latest" is handled; a literal "-" fills the route's last segment.
                        navController.navigate("${Home.route}/${OfferList.route}/-")
                    }
                }

                "inbox" -> {
                    switchTab(navController = navController, selected = Home)
                    navController.navigate("${Home.route}/${InboxList.route}")
                }


                "valet" -> {
                    // Navigation runs in the CMSGetActiveTicketAPI callback, whose two arguments
                    // are ignored. Only the current route's last "/" segment is compared:
                    // "dialog/abc" splits to ["dialog","abc"], so "abc" is tested against
                    // CallForValet.route, keeping a second valet dialog off one already shown.
                    if (DataRepository.isLoggedIn.value == false) return

                    // Check if we're already on the page
                    CMSGetActiveTicketAPI.request { _, _ ->
                        if (navController.currentBackStackEntry!!.destination.route?.split("/")?.last() != CallForValet.route)
                            navController.navigate("${Dialog.route}/${CallForValet.route}")
                    }
                }

                "rewards" -> {
                    if (DataRepository.isLoggedIn.value == false) return

                    // The tab switch comes before the category match, so a null or unknown
                    // category leaves only the Rewards tab selected.
                    switchTab(navController = navController, selected = Rewards)

                    when (category) {
                        "history" -> {
                            navController.navigate("${Rewards.route}/${RewardsHistory.route}")
                        }

                        "wallet" -> {
                            navController.navigate("${Rewards.route}/${RewardList.route}")
                        }

                        "entertainment" -> {
                            // Special query to rewards-catalogue list to launch specific category
                            navController.navigate("${Rewards.route}/${CatalogueList.route}/entertainment")
                        }
                        "dining" -> {
                            navController.navigate("${Rewards.route}/${CatalogueList.route}/dining")
                        }
                        "shopping" -> {
                            navController.navigate("${Rewards.route}/${CatalogueList.route}/shopping")
                        }
                        "priority-booking" -> {
                            // The hyphenated "priority-booking" becomes the "priority_booking"
                            // segment; the other three categories pass through unchanged.
                            navController.navigate("${Rewards.route}/${CatalogueList.route}/priority_booking")
                        }


                    }
                }

                "a-day-in-trx" -> {
                    switchTab(navController = navController, selected = Concierge)

                    navController.navigate("${Concierge.route}/${AIConcierge.route}")
                }

                "amenities-booking" -> {
                    if (DataRepository.isLoggedIn.value == false) return

                    // An id opens that booking's details dialog with no tab switch; without one
                    // the Concierge bookings list opens.
                    if (id != null) {
                        navController.navigate("${Dialog.route}/${BookingDetails.route}/${id}")
                    } else {
                        switchTab(navController = navController, selected = Concierge)
                        navController.navigate("${Concierge.route}/${MyBookings.route}")
                    }
                }

                "parking" -> {
                    // Only "availability" is handled, with no login check; other categories, null
                    // included, do nothing.
                    when (category) {
                        "availability" -> {
                            switchTab(navController = navController, selected = Concierge)
                            navController.navigate("${Concierge.route}/${ParkingAvailability.route}")
                        }
                    }
                }

                "submit-receipt" -> {
                    if (DataRepository.isLoggedIn.value == false) return

                    switchTab(navController = navController, selected = Rewards)
                    navController.navigate("${Rewards.route}/${ReceiptHistory.route}")
                }
            }
        } catch (e: Exception) {
            // The caller is not told that navigation failed.
            e.printStackTrace()
        }
    }
}
