/*
 * Builds a reward's detail view inside a Compose ConstraintLayout scope: a picture, name, expiry,
 * where to redeem, a how-to-redeem link, a coupon-code tile for external coupons and a use button,
 * with the reward terms placed below. All content comes from one nullable reward, and dash
 * placeholders stand in when the reward or a field is null. User actions go out through the
 * callbacks. The only action handled here is copying the external coupon code through the supplied
 * clipboard manager. The external-coupon check decides the how-to-redeem handler, whether the code
 * tile appears, and the button's label and action.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.request.RequestOptions

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * Content of the reward screen's ConstraintLayout: a terms box pinned by the first ref and a
 * details column pinned by the second, both built from the current reward.
 */
@Composable
fun ConstraintLayoutScope.RewardUseContent(
    clipboardManager: ClipboardManager,
    reward: Reward?,
    isLoading: Boolean,
    isConfirmUseDialog: Boolean,
    onIsConfirmUseDialogChange: (Boolean) -> Unit,
    onClickHowToRedeem: () -> Unit,
    onClickHowToRedeemExternal: () -> Unit,
    onClickShop: (String?) -> Unit,
    onClickUseReward: (String?) -> Unit,
    onClickParticipatingStores: () -> Unit,
) {
    // createRefs yields two references. Each one is bound exactly once below through constrainAs.
    val (termsRef, detailsRef) = createRefs()
    Box(
        Modifier.constrainAs(termsRef) {
            // The terms box sits directly below the details column.
            top.linkTo(detailsRef.bottom)
        },
        contentAlignment = Alignment.TopStart
    ) {
        // Shows "---" when there is no reward or its terms are missing or exactly "".
        // Whitespace-only terms are passed through as they are.
        HtmlText(
            if (reward != null && reward.terms != "") reward.terms ?: "---" else "---"
        )
    }

    // The dark background is applied outside the constraint modifier.
    Column(
        Modifier.constrainAs(detailsRef) {
            // The details column is anchored to the parent top and the terms box links to its
            // bottom, so the two stack vertically with the details first.
            top.linkTo(parent.top)
        }.background(darkThemeBG),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The image model is a lambda, so the URL is read when the image loads and is null when
        // there is no reward. An aspect ratio of 1.3333 is width over height at 4:3, so a 360 dp
        // wide image is 270 dp tall.
        GlideImage(
            imageModel = { reward?.getImageURL() },
            modifier = Modifier.aspectRatio(1.3333f),
            requestOptions = { RequestOptions() },
            imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = "")
        )
        Column {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Text(
                text = reward?.name ?: "-",
                style = typography.h2,
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Fields(title = "Expiry", value = reward?.getExpiryShortMonthDateText() ?: "---")
            // A null reward, or one with no first participating store, shows the placeholder. In
            // the else branch the reward is smart-cast to non-null.
            if (reward?.getFirstParticipatingStore() == null) {
                Fields(title = "Redeem at", value = "---")
            } else {
                val storeCount = reward.participatingStores?.size
                // Exactly one store shows that store's name and opens it by its POI id. Any other
                // count, such as 3, shows a generic label that opens the participating store list.
                if (storeCount!! == 1) {
                    val store = reward.getFirstParticipatingStore()
                    Fields(
                        title = "Redeem at",
                        value = store?.name ?: "---",
                        isClickable = true,
                        onFieldClick = { onClickShop(store?.abuzzPOI?.id) }
                    )
                } else {
                    Fields(
                        title = "Redeem at",
                        value = "Participating shops",
                        isClickable = true,
                        onFieldClick = onClickParticipatingStores
                    )
                }
            }
            // The same field opens a different explanation for external coupons. A null reward
            // falls back to the standard how-to-redeem handler.
            Fields(
                title = "How to redeem?",
                value = "Learn more",
                isClickable = true,
                onFieldClick = if (reward != null && reward.isExternalCoupon()) {
                    onClickHowToRedeemExternal
                } else {
                    onClickHowToRedeem
                }
            )
            // The coupon tile appears only for external coupons. Inside it the reward is
            // smart-cast to non-null, so externalRefId is read directly.
            if (reward != null && reward.isExternalCoupon()) {
                Box(
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .padding(top = defaultDimensions.medium)
                        .background(darkThemeTile, shapes.medium)
                        .padding(defaultDimensions.small),
                    contentAlignment = Alignment.TopEnd
                ) {
                    // Tapping the icon copies the coupon code to the clipboard.
                    Icon(
                        painter = painterResource(R.drawable.ic_copy),
                        contentDescription = "Copy",
                        modifier = Modifier.clickable {
                            // A null coupon code copies an empty string to the clipboard, not the
                            // "---" placeholder shown below.
                            clipboardManager.setText(AnnotatedString(reward.externalRefId ?: ""))
                        },
                        tint = greyTonesDarkGrey
                    )
                    // The icon and this column are both children of the Box. The column fills the
                    // width and the icon is aligned TopEnd, so the icon overlays the column's
                    // top-right corner.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = defaultDimensions.small),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(text = "Copy coupon code:")
                        Spacer(modifier = Modifier.height(defaultDimensions.small))
                        Text(text = reward.externalRefId ?: "---", style = typography.h3)
                    }
                }
            }

            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Box(
                modifier = Modifier.padding(horizontal = defaultDimensions.medium),
                contentAlignment = Alignment.TopStart
            ) {
                // The check runs once here so the label and the click handler always agree for the
                // same composition.
                val isExternalCoupon = reward != null && reward.isExternalCoupon()
                // The button label follows the coupon type. A null reward uses the standard label.
                // An external coupon asks for confirmation first; any other reward goes on to the
                // store QR scan.
                PrimaryButton1(
                    label = if (isExternalCoupon) "I’ve used this" else "USE REWARD",
                    onClick = {
                        if (isExternalCoupon) {
                            // For external coupons the click only raises the confirmation dialog
                            // flag. Nothing is marked as used at this point.
                            onIsConfirmUseDialogChange(true)
                        } else {
                            // The reward id is passed through as is, so it is null when no reward
                            // is loaded.
                            onClickUseReward(reward?.id)
                        }
                    },
                    isLoading = isLoading
                )
            }

            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The divider closes the details column, and the terms box follows directly beneath
            // it.
            HorizontalDivider(modifier = Modifier.padding(horizontal = defaultDimensions.medium))
        }
    }
}
