package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.bumptech.glide.request.RequestOptions
import com.norlelio.mall.trx.manager_crm.Catalogue
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.getDarkThemeBG
import com.norlelio.mall.trx.ui.theme.getDefaultDimensions
import com.norlelio.mall.trx.ui.theme.getH2
import com.norlelio.mall.trx.ui.theme.getTypography
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun CatalogueRewardConstraintLayoutContent(
    scope: ConstraintLayoutScope,
    onHelpersChanged: () -> Unit,
    catalogueDelegate: State<Catalogue?>,
    onClickShop: (store: Store) -> Unit,
    onClickSelectService: (redeemable: Redeemable) -> Unit,
    dirty: Int,
    onClickParticipatingStores: () -> Unit,
    onClickHowToRedeem: () -> Unit,
    onClickTermsAndConditions: (title: String, content: String?) -> Unit,
    isLoadingDelegate: State<Boolean?>,
    viewModel: CatalogueRewardViewModel,
    successDialogDelegate: MutableState<Boolean>,
    changed: Int
) = with(scope, {
    // Remember the helpers hash before resetting so changes can be reported afterwards
    val helpersHashCode = scope.helpersHashCode
    // Clear the refs and helpers left from the previous composition so createRefs below hands back
    // a fresh, consistent set; the hash was captured first so it can be compared afterwards.
    scope.reset()
    val (topAppBar, conIMG) = createRefs()
    Box(
        Modifier.constrainAs(topAppBar) {
            // The description box sits directly below the image column rather than at the top.
            top.linkTo(conIMG.bottom)
        },
        contentAlignment = Alignment.TopStart
    ) {
        // Only an empty description falls back to "---"; a null description is not equal to "" and
        // is passed on as null.
        HtmlText(
            if (catalogueDelegate.value?.description != "") catalogueDelegate.value?.description else "---"
        )
    }

    Column(
        Modifier.constrainAs(conIMG) {
            top.linkTo(parent.top)
        }.background(getDarkThemeBG()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GlideImage(
            imageModel = catalogueDelegate.value?.imageUrl,
            modifier = Modifier.aspectRatio(4 / 3f),
            requestOptions = { RequestOptions() },
            contentScale = ContentScale.Crop,
            contentDescription = ""
        )
        Column {
            Spacer(modifier = Modifier.height(getDefaultDimensions().medium))


            Text(
                text = catalogueDelegate.value?.name ?: "-",
                style = getH2(getTypography()),
                modifier = Modifier.padding(
                    horizontal = getDefaultDimensions().medium
                )
            )
            Spacer(modifier = Modifier.height(getDefaultDimensions().medium))
            // With no first store the row shows a placeholder and has no tap action.
            if (catalogueDelegate.value?.firstParticipatingStore == null) {
                Fields(
                    title = "Redeem at",
                    subTitle = "---",
                    arrow = false
                )
            } else {
                val size = catalogueDelegate.value?.participatingStores?.count()
                // This expects participatingStores to be non-null whenever a first store exists,
                // since !! throws otherwise.
                if (size!! == 1) {
                    Fields(
                        title = "Redeem at",
                        subTitle = catalogueDelegate.value?.firstParticipatingStore?.abuzzPOI?.title
                            ?: "---",
                        arrow = true,
                        onTap = {
                            val catalogue = catalogueDelegate.value
                            val store = catalogue?.firstParticipatingStore
                            if (store?.abuzzPOI != null) {
                                onClickShop(store)
                            } else if (catalogue != null) {
                                // A store without an abuzzPOI goes to service selection with the
                                // catalogue itself as the redeemable.
                                onClickSelectService(catalogue)
                            }
                        }
                    )

                } else {
                    // Any count other than exactly one, including zero, opens the full
                    // participating shops list.
                    Fields(
                        title = "Redeem at",
                        subTitle = "Participating shops",
                        arrow = true,
                        onTap = onClickParticipatingStores
                    )
                }
            }
            Fields(
                title = "How to redeem?",
                subTitle = "Learn more",
                arrow = true,
                onTap = onClickHowToRedeem
            )
            Fields(
                title = "Terms & Conditions",
                subTitle = "Learn more",
                arrow = true,
                onTap = {
                    onClickTermsAndConditions("Terms & Conditions", catalogueDelegate.value?.termsAndConditions)
                }
            )
            Spacer(modifier = Modifier.height(getDefaultDimensions().medium))
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.padding(

                    horizontal = getDefaultDimensions().medium
                )
            ) {
                // A null loading state counts as not loading.
                val isLoading = isLoadingDelegate.value == true
                PrimaryButton1(
                    "COLLECT REWARD",
                    isFillMaxWidth = true,
                    onTap = {
                        viewModel.collectReward {
                            // The success dialog opens only through the callback handed to
                            // collectReward.
                            successDialogDelegate.value = true
                        }
                    },
                    isLoading = isLoading
                )

            }
            Spacer(modifier = Modifier.height(getDefaultDimensions().medium))
            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = getDefaultDimensions().medium
                )
            )
        }
    }

    // Report only when this pass changed the helpers, so an unchanged layout triggers no extra
    // callback.
    if (scope.helpersHashCode != helpersHashCode) {
        onHelpersChanged()
    }
})
