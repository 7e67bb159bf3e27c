/*
 * Bottom-bar entry: a destination plus string resource ids for its label and accessibility
 * description.
 */
package com.norlelio.mall.trx.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

sealed class BottomNavigationItem(
    val screen: Destination,
    @StringRes val labelResId: Int,
    @StringRes val contentDescriptionResId: Int
) {
    /**
     * Variant whose icon comes from a drawable resource id.
     */
    class ResourceIcon(
        screen: Destination,
        @StringRes labelResId: Int,
        @StringRes contentDescriptionResId: Int,
        @DrawableRes val iconResId: Int,
    ) : BottomNavigationItem(screen, labelResId, contentDescriptionResId)
}
