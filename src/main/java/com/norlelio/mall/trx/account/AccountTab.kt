/*
 * Builds the account tab of the app, showing sign-up and sign-in rows to a logged-out user and a
 * menu of profile, support and policy rows to a logged-in one. AccountTab reads login state,
 * profile and refresh flag as LiveData from AccountTabViewModel and picks which block to render.
 * It passes its own navigation callbacks and a remembered scroll state down to AccountSignedIn. A
 * pull-to-refresh gesture on either screen calls the view model's getUser with the current login
 * flag. The preview renders AccountSignedIn alone with a sample profile and no-op callbacks.
 */
package com.norlelio.mall.trx.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.foundation.ScrollState
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun AccountTab(
    onClickSignUp: () -> Unit,
    onClickSignInHere: () -> Unit,
    onClickMyProfile: () -> Unit,
    onClickNotificationSettings: () -> Unit,
    onClickMyFavourites: () -> Unit,
    onClickEventTickets: () -> Unit,
    onClickInbox: () -> Unit,
    onClickAboutUs: () -> Unit,
    onClickContactUs: () -> Unit,
    onClickPrivacyPolicy: () -> Unit,
    onClickTermsConditions: () -> Unit,
    onClickLoyaltyProgramme: () -> Unit,
    onClickComingSoon: (String) -> Unit
) {

    // An anonymous object's class reports the JVM method it was declared in, so this yields the
    // name of this composable function for analytics, or null if no enclosing method is found.
    val currentMethodName = object {}.javaClass.enclosingMethod?.name

    // Called straight from the composable body, not from an effect, so it runs again on each
    // composition of AccountTab.
    Analytics.trackScreenView(
        currentMethodName
    )

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the same model
    // and its LiveData persist across recompositions.
    val model : AccountTabViewModel = viewModel()

    // Each observeAsState holds null until its LiveData first emits, which the login checks below
    // depend on.
    val isLoggedIn = model.isLoggedIn().observeAsState()
    val profile = model.getProfile().observeAsState()
    val isRefreshing = model.isRefreshing().observeAsState()
    // Remembered here rather than inside AccountSignedIn, so the menu's scroll position is owned
    // by this screen and handed down.
    val scrollState = rememberScrollState()
    val context = LocalContext.current
    val screenWidth = LocalConfiguration.current.screenWidthDp

    // The Scaffold's content padding is ignored; the inner columns apply status bar padding
    // themselves.
    Scaffold(
        containerColor = darkThemeBG
    ) {_ ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(
                isRefreshing = isRefreshing.value ?: false
            ),
            onRefresh = { model.getUser(true, isLoggedIn.value ?: false) }
        ) {
            // The two ifs below compare against false and true explicitly, so while isLoggedIn is
            // still null neither block is shown and the column stays empty.
            Column {
                // Logged-out view, shown only once the LiveData has emitted false.
                if(isLoggedIn.value == false) {
                    Column(
                        modifier = Modifier
                            .statusBarsPadding()
                            .padding(horizontal = defaultDimensions.medium)
                    ) {
                        Fields(
                            title = "Sign Up",
                            isClickable = true,
                            onFieldClick = onClickSignUp
                        )

                        Fields(
                            title = "Sign In Here",
                            isClickable = true,
                            onFieldClick = onClickSignInHere
                        )
                    }
                }
                // Logged-in view; the same refresh call as the outer SwipeRefresh is passed in,
                // with true as the first argument and a null login state treated as false.
                if(isLoggedIn.value == true) {
                    AccountSignedIn(
                        onClickMyProfile = onClickMyProfile,
                        onClickNotificationSettings = onClickNotificationSettings,
                        onClickMyFavourites = onClickMyFavourites,
                        onClickEventTickets = onClickEventTickets,
                        onClickInbox = onClickInbox,
                        onClickAboutUs = onClickAboutUs,
                        onClickContactUs = onClickContactUs,
                        onClickPrivacyPolicy = onClickPrivacyPolicy,
                        onClickTermsConditions = onClickTermsConditions,
                        onClickComingSoon = {},
                        scrollState = scrollState,
                        isRefreshing = false,
                        onRefresh = {model.getUser(true, isLoggedIn.value ?: false)},
                        profile = profile.value
                    )
                }
            }
        }
    }

}




/**
 * Lays out the signed-in menu top to bottom: a name header, personal rows, a share row, a section
 * of venue information rows and an app version row, all inside a scrolling column wrapped in its
 * own SwipeRefresh whose indicator follows isRefreshing, with null treated as not refreshing.
 */
@Composable
fun AccountSignedIn(
    onClickMyProfile: () -> Unit,
    onClickNotificationSettings: () -> Unit,
    onClickMyFavourites: () -> Unit,
    onClickEventTickets: () -> Unit,
    onClickInbox: () -> Unit,
    onClickAboutUs: () -> Unit,
    onClickContactUs: () -> Unit,
    onClickPrivacyPolicy: () -> Unit,
    onClickTermsConditions: () -> Unit,
    onClickComingSoon: (String) -> Unit,
    scrollState: ScrollState,
    isRefreshing: Boolean?,
    onRefresh: () -> Unit,
    profile: Profile?
) {
    // Composition locals can only be read during composition, so the context is captured here for
    // use later inside the share row's click lambda.
    val context = LocalContext.current
    SwipeRefresh(
        state = rememberSwipeRefreshState(
            isRefreshing = isRefreshing ?: false
        ),
        onRefresh = onRefresh
    ) {
        // verticalScroll uses the caller's scroll state, so the list keeps its offset when this
        // composable recomposes with new profile data.
        Column(
            modifier = Modifier
                .statusBarsPadding()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(top = defaultDimensions.large),
                contentAlignment = Alignment.TopStart
            ) {
                // Shows "---" whenever the profile has not arrived yet or its name is null, so the
                // header never renders blank.
                Text(
                    text = profile?.name ?: "---",
                    style = typography.h3
                )
            }

            Spacer(
                Modifier.height(defaultDimensions.medium)
            )

            Fields(
                title = "My Profile",
                isClickable = true,
                leadingIconResId = R.drawable.ic_account,
                onFieldClick = onClickMyProfile
            )

            Fields(
                title = "My Favourites",
                isClickable = true,
                onFieldClick = onClickMyFavourites,
                leadingIconResId = R.drawable.ic_heart
            )

            Fields(
                title = "My Event Tickets",
                isClickable = true,
                onFieldClick = onClickEventTickets,
                leadingIconResId = R.drawable.ic_ticket
            )

            Fields(
                title = "Notification Settings",
                isClickable = true,
                onFieldClick = onClickNotificationSettings,
                leadingIconResId = R.drawable.ic_notification
            )

            // Unlike the other rows, this action is handled here with the captured context instead
            // of through a callback from the caller.
            Fields(
                title = "Share With A Friend",
                isClickable = true,
                onFieldClick = {
                          shareWithAFriend(context)
                },
                leadingIconResId = R.drawable.ic_gift_simple
            )

            // Reuses the notification icon already used by the Notification Settings row.
            Fields(
                title = "My Inbox",
                isClickable = true,
                onFieldClick = onClickInbox,
                leadingIconResId = R.drawable.ic_notification
            )

            Spacer(
                Modifier.height(defaultDimensions.medium)
            )

            HorizontalDivider(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )

            // Dp values add directly, so this gap is the medium and small dimensions combined,
            // larger than the other spacers.
            Spacer(
                Modifier.height(
                    defaultDimensions.medium
                            + defaultDimensions.small
                )
            )

            // Section title for the information rows that follow, set in bold body text rather
            // than the h3 used for the name.
            Box(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = "The Exchange TRX",
                    style = typography.body1Bold
                )
            }

            Spacer(
                Modifier.height(defaultDimensions.small)
            )

            // Title-only rows with no leading icon.
            Fields(
                title = "About Us",
                isClickable = true,
                onFieldClick = onClickAboutUs
            )

            Fields(
                title = "Contact Us",
                isClickable = true,
                onFieldClick = onClickContactUs
            )

            Fields(
                title = "Privacy Policy",
                isClickable = true,
                onFieldClick = onClickPrivacyPolicy
            )

            Fields(
                title = "Terms and Conditions",
                isClickable = true,
                onFieldClick = onClickTermsConditions
            )

            Spacer(
                Modifier.height(defaultDimensions.medium)
            )

            HorizontalDivider(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )

            Spacer(
                Modifier.height(defaultDimensions.medium)
            )

            // Passes a value and no click handler, and the version text is a literal, so it
            // changes only when edited here.
            Fields(
                title = "App Version",
                value = "v1.1.2 #61"
            )
        }
    }
}

/**
 * Renders only the signed-in menu, since AccountTab needs a live view model that a preview cannot
 * supply.
 */
@Preview
@Composable
private fun Preview() {
    // The preview creates its own scroll state because AccountSignedIn expects the caller to own
    // one.
    val scrollState = rememberScrollState()
    // Only the name is given a real value, because the header is the only place in the menu that
    // reads the profile.
    val profile = Profile(
        given_name = "John",
        family_name = "Doe",
        mobileCountryPrefix = "",
        mobile = "",
        email = "",
        gender = "",
        dob = null,
        address = "",
        city = "",
        postalCode = "",
        state = "",
        country = ""
    )
    // All callbacks are no-ops and isRefreshing is false, so the preview shows every row in its
    // idle state without navigation or a spinner.
    AccountSignedIn(
        onClickMyProfile = {},
        onClickNotificationSettings = {},
        onClickMyFavourites = {},
        onClickEventTickets = {},
        onClickInbox = {},
        onClickAboutUs = {},
        onClickContactUs = {},
        onClickPrivacyPolicy = {},
        onClickTermsConditions = {},
        onClickComingSoon = {},
        scrollState = scrollState,
        isRefreshing = false,
        onRefresh = { },
        profile = profile
    )
}
