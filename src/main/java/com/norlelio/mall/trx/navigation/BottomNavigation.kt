/*
 * Builds the app's bottom tab bar from a fixed list of tab entries and switches tabs through the
 * navigation controller. BottomNavigation draws one clickable column per entry, comparing each
 * entry's screen with the selected destination to colour its icon and label. Clicks only pass the
 * destination to the callback; moving the back stack is left to switchTab, which navigates
 * single-top and saves or restores tab state only when the tab really changes.
 */
package com.norlelio.mall.trx.navigation

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.navigation.BottomNavigationItem.ResourceIcon
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.MallTRXAndroidTheme
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.typography

/**
 * List order is the left-to-right tab order, and each tab reuses its label string as the icon's
 * content description.
 */
val BottomNavigationItems: List<ResourceIcon> = listOf(
    ResourceIcon(
        screen = Home,
        labelResId = R.string.home,
        contentDescriptionResId = R.string.home,
        iconResId = R.drawable.ic_home
    ),
    ResourceIcon(
        screen = Directory,
        labelResId = R.string.directory,
        contentDescriptionResId = R.string.directory,
        iconResId = R.drawable.ic_directory
    ),
    ResourceIcon(
        screen = Rewards,
        labelResId = R.string.rewards,
        contentDescriptionResId = R.string.rewards,
        iconResId = R.drawable.ic_gift
    ),
    ResourceIcon(
        screen = Concierge,
        labelResId = R.string.concierge,
        contentDescriptionResId = R.string.concierge,
        iconResId = R.drawable.ic_concierge
    ),
    ResourceIcon(
        screen = Account,
        labelResId = R.string.account,
        contentDescriptionResId = R.string.account,
        iconResId = R.drawable.ic_account
    )
)

@Composable
fun BottomNavigation(
    selectedNavigation: Destination,
    onNavigationSelected: (Destination) -> Unit
) {
    // A single remembered interaction source is shared by every tab, and with a null indication no
    // press ripple is drawn.
    val source = remember { MutableInteractionSource() }
    BottomAppBar(
        containerColor = MallTRXAndroidTheme.colors.darkThemeBG,
        contentColor = MallTRXAndroidTheme.colors.greyTonesWhite,
    ) {
        for (item in BottomNavigationItems) {
            // If selectedNavigation matches no entry, every tab is drawn unselected.
            val selected = selectedNavigation == item.screen
            // weight(1f) gives each column an equal share of the bar, so five tabs each get a
            // fifth of the width.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = source,
                        indication = null
                    ) {
                        // Only reports the chosen destination; nothing here changes the back
                        // stack.
                        onNavigationSelected(item.screen)
                    }
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                ConstraintLayout {
                    val (icon) = createRefs()
                    Box {
                        BottomNavigationItemIcon(item, selected)
                    }
                }
                Spacer(Modifier.height(defaultDimensions.extraSmall))
                val text = stringResource(item.labelResId)
                // The label colour switches at once, while the icon tint fades through Crossfade.
                Text(
                    text = text,
                    style = typography.body2,
                    color = if (selected) gold else greyTonesDarkGrey,
                    fontSize = 10.sp
                )
            }
        }
    }
}

@Composable
fun BottomNavigationItemIcon(
    item: BottomNavigationItem,
    selected: Boolean
) {
    // The painter is resolved once, outside Crossfade, so both the outgoing and incoming icons
    // draw the same image.
    val painter = when (item) {
        is ResourceIcon -> painterResource(id = item.iconResId)
    }

    // The tint reads the animated value it rather than selected, so the fading-out icon keeps its
    // previous colour.
    Crossfade(selected) {
        Icon(
            painter = painter,
            contentDescription = stringResource(item.contentDescriptionResId),
            tint = if (it) gold else greyTonesDarkGrey
        )
    }
}

fun switchTab(
    navHostController: NavHostController? = null,
    navController: NavController? = null,
    selected: Destination
) {
    // navController wins over navHostController; with both null the call does nothing.
    val controller = navController ?: navHostController ?: return
    controller.navigate(selected.route) {
        launchSingleTop = true

        // Base route of the current destination, without arguments
        val targetRoute = controller.currentDestination?.route?.split("/")?.get(0)
        // From "rewards/12", choosing Rewards gives false, so no saved state is restored or saved,
        // while choosing Home gives true, saving the Rewards stack and restoring Home's.
        restoreState = targetRoute != selected.route
        // Popping back to the graph's start destination stops the back stack from growing with
        // every tab switch.
        popUpTo(controller.graph.findStartDestination().id) {
            saveState = targetRoute != selected.route
        }
    }
}
