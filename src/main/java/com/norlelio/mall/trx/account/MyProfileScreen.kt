/*
 * Shows the signed-in user's profile as read-only rows inside a Scaffold, with pull-to-refresh and
 * a sign-out confirmation. Data comes from MyProfileViewModel: the profile and isRefreshing
 * LiveData are observed as Compose state, so any change to either redraws the screen. A pull sets
 * isRefreshing to true, calls getProfile, and clears the flag in that call's callback. Sign-out is
 * gated by the local logoutDialog flag: the row sets it, and the dialog clears it. Edit,
 * change-password and delete-account actions are passed straight to the caller's callbacks.
 */
package com.norlelio.mall.trx.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_crm.CRMManager
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.danger
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.typography
import java.lang.reflect.Method

/**
 * onClickBack has two callers: the navigation bar's back action and the dialog after
 * CRMManager.logout() has run.
 */
@Composable
fun MyProfileScreen(
    onClickBack: () -> Unit,
    onClickEdit: () -> Unit,
    onClickChangePassword: () -> Unit,
    onClickDeleteAccount: () -> Unit,
) {
    // Screen name is taken from the enclosing method's name
    val method: Method? = object {}.javaClass.enclosingMethod
    // The call sits directly in the composable body, not inside an effect, so it runs again on
    // every recomposition of this function. A null method passes a null name.
    Analytics.trackScreenView(method?.name)
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recompositions
    // reuse the same profile and refresh state.
    val viewModel: MyProfileViewModel = viewModel()
    // observeAsState starts as null until the LiveData has a value, which is why every row below
    // falls back to "---".
    val profile = viewModel.profile.observeAsState()
    // The SwipeRefresh state compares this value with == true, so a null value counts as not
    // refreshing.
    val isRefreshing = viewModel.isRefreshing.observeAsState()
    // The navigation bar and the Column share this state, so the bar can react to how far the
    // content has scrolled.
    val scrollState = rememberScrollState()
    // remember keeps the flag across recompositions only; if the composition is recreated, the
    // flag starts again as false and the dialog is closed.
    val logoutDialog = remember {
        mutableStateOf(false)
    }

    // The Edit text on the right is always enabled, even before any profile has loaded.
    Scaffold(topBar = {
        NavigationBar(
            "My Profile",
            scrollState = scrollState,
            onClickBack = onClickBack,
            rightText = "Edit",
            isEnabledRightText = true,
            onClickRightText = onClickEdit,
            rightTextColor = gold
        )
    }, containerColor = darkThemeBG) { paddingValues ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(
                isRefreshing = isRefreshing.value == true
            ),
            onRefresh = {
                viewModel.isRefreshing.value = true
                viewModel.getProfile { outcome ->
                    viewModel.isRefreshing.value = false
                    // The flag is cleared before the branch, so the spinner stops on success and
                    // on failure alike. A success needs no action here, and any other outcome type
                    // is ignored.
                    when (outcome) {
                        is Outcome.Success -> {

                        }

                        is Outcome.Failure -> {
                            // The failure's message text is shown to the user as a toast.
                            showSimpleToast(message = outcome.message)
                        }

                        else -> {}
                    }
                }
            },
        ) {
            // Only the Scaffold's top padding is applied. verticalScroll lets the column scroll
            // while SwipeRefresh still catches a pull at the top.
            Column(
                modifier = Modifier
                    .padding(top = paddingValues.calculateTopPadding())
                    .verticalScroll(state = scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // None of these value rows passes isClickable, so they only display data. For
                // example, a loaded profile whose given_name is null still shows "---" here.
                Fields(
                    "First Name",
                    profile.value?.given_name ?: "---",
                    isEnabled = true,
                    titleTextStyle = typography.body2
                )
                Fields(
                    "Last Name",
                    profile.value?.family_name ?: "---",
                    isEnabled = true,
                    titleTextStyle = typography.body2
                )
                // Like every row, this one reads the profile again from the observed state, so one
                // profile update refreshes all rows at once.
                Fields(
                    "Phone Number",
                    profile.value?.formattedPhoneNumber ?: "---",
                    isEnabled = true,
                    titleTextStyle = typography.body2
                )
                Fields(
                    "Email",
                    profile.value?.email ?: "---",
                    isEnabled = true,
                    titleTextStyle = typography.body2
                )
                Fields(
                    "Gender",
                    profile.value?.genderText ?: "---",
                    isEnabled = true,
                    titleTextStyle = typography.body2
                )
                Fields(
                    "Date of Birth",
                    profile.value?.dobText ?: "---",
                    isEnabled = true,
                    titleTextStyle = typography.body2
                )
                Fields(
                    "Country",
                    profile.value?.country ?: "---",
                    isEnabled = true,
                    titleTextStyle = typography.body2
                )
                // The address block appears only when a profile is loaded and isMalaysia is
                // true. A null profile hides these four fields instead of showing "---".
                if (profile.value?.isMalaysia == true) {
                    Fields(
                        "Address",
                        profile.value?.address ?: "---",
                        isEnabled = true,
                        titleTextStyle = typography.body2
                    )
                    Fields(
                        "City",
                        profile.value?.city ?: "---",
                        isEnabled = true,
                        titleTextStyle = typography.body2
                    )
                    Fields(
                        "Postcode",
                        profile.value?.postalCode ?: "---",
                        isEnabled = true,
                        titleTextStyle = typography.body2
                    )
                    Fields(
                        "State",
                        profile.value?.state ?: "---",
                        isEnabled = true,
                        titleTextStyle = typography.body2
                    )
                }
                // The value is empty and the row is clickable, so it acts only as a link to
                // onClickChangePassword.
                Fields(
                    "Change Password", "",
                    isClickable = true,
                    isEnabled = true,
                    onFieldClick = onClickChangePassword,
                )
                // The outer Box fills the width and is clickable, so a tap anywhere on the row
                // counts, not just on the text.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // This only opens the confirmation dialog. The logout itself happens
                            // in the dialog's negative callback.
                            logoutDialog.value = true
                        },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The inner Box adds the medium padding inside the clickable area, so the
                    // padding is tappable as well.
                    Box(
                        modifier = Modifier.padding(defaultDimensions.medium),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Text(
                            "Sign out",
                        )
                    }
                }
                // The divider is inset horizontally by the same medium dimension as the row
                // content.
                HorizontalDivider(modifier = Modifier.padding(horizontal = defaultDimensions.medium))
                // Unlike sign-out, this row calls the caller's callback directly, with no dialog
                // on this screen.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(onClick = onClickDeleteAccount),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Box(
                        modifier = Modifier.padding(defaultDimensions.medium),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The danger colour matches the colour of the sign-out button in the
                        // dialog.
                        Text(
                            "Delete Account",
                            color = danger
                        )
                    }
                }
                // The large spacer leaves room below the last row at the end of the scroll.
                Spacer(modifier = Modifier.height(defaultDimensions.large))
            }
        }
    }
    // The button roles are swapped relative to their labels. The negative button reads "Sign out"
    // and performs the logout. The positive button reads "Cancel" and only closes the dialog.
    // negativeTextColor marks the sign-out action as dangerous.
    AlertDialog(
        isVisible = logoutDialog.value,
        title = "Sign out",
        description = "Are you sure want to sign out?",
        negativeText = "Sign out",
        positiveText = "Cancel",
        onClickNegative = {
            logoutDialog.value = false
            CRMManager.logout()
            onClickBack()
        },
        onClickPositive = {
            logoutDialog.value = false
        },
        negativeTextColor = danger
    )
}
