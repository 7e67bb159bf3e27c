/*
 * Renders the account tab as one vertically scrolling column. Signed-in users get their profile
 * name and personal links, while anyone else gets a sign-up banner. Both cases end with a shared
 * block of information links and the app version. Every callback and State arrives through the
 * constructor, and the instance is itself a composable function, so a caller invokes it like any
 * composable lambda. Taps go back to the caller through the passed lambdas, except sharing, which
 * calls context.shareWithFriend() here.
 */
package com.norlelio.mall.trx.account

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.manager_crm.Profile
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.MallTRXAndroidTheme
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Implements the composable function type, so an instance can be passed or called wherever a
 * composable lambda is expected. Its State values are read with .value inside invoke, so changes
 * to them recompose the content.
 */
internal class AccountTabContent(
    private val scrollState: ScrollState,
    private val onClickMyProfile: () -> Unit,
    private val onClickMyFavourites: () -> Unit,
    private val onClickEventTickets: () -> Unit,
    private val onClickNotificationSettings: () -> Unit,
    private val onClickInbox: () -> Unit,
    private val onClickAboutUs: () -> Unit,
    private val onClickContactUs: () -> Unit,
    private val onClickPrivacyPolicy: () -> Unit,
    private val onClickTermsConditions: () -> Unit,
    private val isLoggedIn: State<Boolean?>,
    private val viewModel: AccountTabViewModel,
    private val profile: State<Profile?>,
    private val context: Context,
    private val screenWidth: Int,
    private val onClickSignUp: () -> Unit,
    private val onClickSignInHere: () -> Unit,
) : @Composable () -> Unit {

    /**
     * Rebuilds the whole tab from the current isLoggedIn and profile values on every
     * recomposition. The signed-in and signed-out sections are exclusive, and the information
     * section after them is always drawn.
     */
    @Composable
    override fun invoke() {
        // The caller owns scrollState, so the scroll position lasts as long as the caller keeps
        // that object, not just this composition.
        Column(
            modifier = Modifier
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // isLoggedIn is nullable, and only an explicit true shows the signed-in section. Both
            // false and a not-yet-known null fall through to the sign-up banner.
            if (isLoggedIn.value == true){
                // Keyed on Unit, so it starts once when this branch enters composition, not on
                // every recomposition. Signing out and back in removes and re-adds the branch,
                // which starts it again.
                LaunchedEffect (Unit){ viewModel.loadProfile() }
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                
                Box (
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .padding(top = defaultDimensions.large),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Shows "---" while profile holds null, for example before any profile value
                    // has arrived.
                    Text(text = profile.value?.name ?: "---", style = typography.h3)
                }
                
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                
                // Each personal link shows an icon and a chevron, and hands its tap straight to
                // the matching constructor callback without any local logic.
                Fields(
                    text1 = "My Profile",
                    showChevron = true,
                    rightIcon = R.drawable.ic_account,
                    onClick = onClickMyProfile,
                )
                Fields(
                    text1 = "My Favourites",
                    showChevron = true,
                    rightIcon = R.drawable.ic_heart,
                    onClick = onClickMyFavourites,
                )
                Fields(
                    text1 = "My Event Tickets",
                    showChevron = true,
                    rightIcon = R.drawable.ic_ticket,
                    onClick = onClickEventTickets,
                )
                Fields(
                    text1 = "Notification Settings",
                    showChevron = true,
                    rightIcon = R.drawable.ic_notification,
                    onClick = onClickNotificationSettings,
                )
                // Unlike the other rows, this tap is handled here through the Context extension
                // rather than forwarded to a caller callback.
                Fields(
                    text1 = "Share With A Friend",
                    showChevron = true,
                    rightIcon = R.drawable.ic_share,
                    onClick = { context.shareWithFriend() },
                )
                Fields(
                    text1 = "My Inbox",
                    showChevron = true,
                    rightIcon = R.drawable.ic_envelope_center,
                    onClick = onClickInbox,
                )

                // Spacing and a divider close the signed-in block, so the shared information
                // section below starts visually separated from it.
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                HorizontalDivider(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                )

            } else {
                // BottomCenter alignment stacks three layers: the image, the centred text and
                // buttons, and the gradient strip. The 80 dp strip is shorter than the box, so it
                // sits on the bottom edge of the banner.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
                    // Banner height scales with the screen width
                    val bgImageHeight = (screenWidth * 0.747).toFloat()
                    // screenWidth is used directly as a dp count. For example, 400 gives 400 ×
                    // 0.747 = 298.8, so the banner is 298.8.dp tall. Crop scales the image to fill
                    // that height and trims whatever overflows.
                    Image(
                        painter = painterResource(id = R.drawable.im_signup_bg),
                        contentDescription = "TRX Pattern",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.height(bgImageHeight.dp)
                    )

                    // This column gets the same height as the image, so Arrangement.Center places
                    // the headline and buttons in the middle of the banner rather than at its top.
                    Column(
                        modifier = Modifier
                            .height(bgImageHeight.dp)
                            .fillMaxWidth()
                            .padding(horizontal = defaultDimensions.medium),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "It’s all in the experience.",
                            style = typography.h3
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.medium))
                        PrimaryButton1(
                            text = "Sign Up",
                            onClick = onClickSignUp
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.medium))
                        // The clickable modifier sits on the whole Row, so the text and the
                        // chevron form one tap target for signing in.
                        Row(
                            modifier = Modifier
                                .clickable { onClickSignInHere() },
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = "Already a member? Sign in here",
                                style = typography.body2,
                                color = greyTonesWhite
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Image(
                                painter = painterResource(id = R.drawable.ic_right_chevron),
                                contentDescription = "Right"
                            )
                        }
                    }

                    // Fades the bottom of the banner into the background
                    Box(
                        modifier = Modifier
                            .background(
                                brush = Brush.verticalGradient(
                                    listOf(
                                        Color(0x121212),
                                        MallTRXAndroidTheme.colors.darkThemeBG
                                    )
                                )
                            )
                            .height(80.dp)
                            .fillMaxWidth()
                    )
                }
            }
            
            // This gap of medium plus small sits under whichever branch was drawn and separates it
            // from the shared information section.
            Spacer(modifier = Modifier.height(defaultDimensions.medium + defaultDimensions.small))

            Box(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium),
                contentAlignment = Alignment.TopStart,
            ) {
                // A bold heading that introduces the links below it, which appear for every user
                // whatever their sign-in state.
                Text(
                    text = "The Exchange TRX",
                    style = typography.body1Bold
                )
            }
            
            Spacer(modifier = Modifier.height(defaultDimensions.small))

            // These links have no icon, only a chevron, and each forwards its tap to its callback.
            Fields(
                text1 = "About Us",
                showChevron = true,
                onClick = onClickAboutUs,
            )
            Fields(
                text1 = "Contact Us",
                showChevron = true,
                onClick = onClickContactUs,
            )

            Fields(
                text1 = "Privacy Policy",
                showChevron = true,
                onClick = onClickPrivacyPolicy,
            )
            Fields(
                text1 = "Terms and Conditions",
                showChevron = true,
                onClick = onClickTermsConditions,
            )
            
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // A divider with the same horizontal padding as the rest of the content sets the
            // version row apart from the links.
            HorizontalDivider(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium)
            )
            
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            // No onClick is given, so the row only displays. text2 is a literal string, so the
            // version shown changes only when that string is edited.
            Fields (
                text1 = "App Version",
                text2 = "v1.1.2 #61",
            )

        }

    }
}
