/*
 * Builds the body of a catalogue reward screen inside a caller's ConstraintLayout, reading the
 * catalogue, loading flag and dialog flag through state holders so it recomposes when they change.
 * Two refs lay it out: a dark column holding the image, name, redemption fields and collect button
 * is pinned to the parent's top, and the HTML description is placed against that column. Field
 * taps are handed to the caller's callbacks. The collect button instead calls the view model's
 * redeemCatalogue and routes the Outcome either to the caller's success dialog flag or to the
 * shared dialog state in DataRepository.
 */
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
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun CatalogueRewardConstraintLayoutContent(
    scope: ConstraintLayoutScope,
    catalogueDelegate: State<Catalogue?>,
    onClickShop: (store: Store) -> Unit,
    onClickSelectService: (redeemable: Redeemable) -> Unit,
    onClickParticipatingStores: () -> Unit,
    onClickHowToRedeem: () -> Unit,
    onClickTermsAndConditions: (title: String, content: String) -> Unit,
    isLoadingDelegate: State<Boolean?>,
    viewModel: CatalogueRewardViewModel,
    successDialogDelegate: MutableState<Boolean>,
) = with(scope) {
    // The caller's ConstraintLayout resets its scope before each pass, so createRefs below hands
    // back the same refs in the same order every time.
    val (topAppBar, conIMG) = createRefs()
    // The description box is positioned through ConstrainTopToContentBottom relative to conIMG, so
    // it moves with the column's measured height rather than a fixed offset.
    Box(
        Modifier.constrainAs(topAppBar, ConstrainTopToContentBottom(conIMG)),
        contentAlignment = Alignment.TopStart
    ) {
        // An empty or missing description falls back to "---".
        HtmlText(
            if (catalogueDelegate.value?.description != "") catalogueDelegate.value?.description ?: "---" else "---"
        )
    }

    // ConstrainTopToParentTop anchors this column, making it the reference every other element in
    // this scope hangs from.
    Column(
        Modifier.constrainAs(conIMG, ConstrainTopToParentTop).background(darkThemeBG),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The model lambda reads catalogueDelegate when the image loads, so a null catalogue or
        // url yields a null model. The 4:3 ratio fixes height from width, for example a 360dp wide
        // slot gives a 270dp tall image, with Crop filling it.
        GlideImage(
            imageModel = { catalogueDelegate.value?.imageUrl },
            modifier = Modifier.aspectRatio(4 / 3f),
            requestOptions = { RequestOptions() },
            imageOptions = ImageOptions(contentScale = ContentScale.Crop,
            contentDescription = "")
        )
        Column {
            Spacer(modifier = Modifier.height(defaultDimensions.medium))


            // A null catalogue or name shows a single dash.
            Text(
                text = catalogueDelegate.value?.name ?: "-",
                style = typography.h2,
                modifier = Modifier.padding(
                    horizontal = defaultDimensions.medium
                )
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // Without a first participating store the row shows "---" and cannot be tapped.
            if (catalogueDelegate.value?.firstParticipatingStore == null) {
                Fields(
                    title = "Redeem at",
                    value = "---",
                    isClickable = false
                )
            } else {
                // size is the count of participatingStores. It decides between naming the one
                // store and the generic "Participating shops" row.
                val size = catalogueDelegate.value?.participatingStores?.count()
                // Only a count of exactly 1 names the store. Any other count, zero included, falls
                // to the generic row.
                if (size!! == 1) {
                    Fields(
                        title = "Redeem at",
                        value = catalogueDelegate.value?.firstParticipatingStore?.abuzzPOI?.title
                            ?: "---",
                        isClickable = true,
                        onFieldClick = {
                            val catalogue = catalogueDelegate.value
                            val store = catalogue?.firstParticipatingStore
                            if (store?.abuzzPOI != null) {
                                // A store with an abuzzPOI opens that shop. Otherwise the
                                // catalogue itself is passed as the Redeemable. If the catalogue
                                // is null, nothing happens.
                                onClickShop(store)
                            } else if (catalogue != null) {
                                onClickSelectService(catalogue)
                            }
                        }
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
            Fields(
                title = "How to redeem?",
                value = "Learn more",
                isClickable = true,
                onFieldClick = onClickHowToRedeem
            )
            // Missing terms are sent as an empty string, so the callback always gets a non-null
            // content argument.
            Fields(
                title = "Terms & Conditions",
                value = "Learn more",
                isClickable = true,
                onFieldClick = {
                    onClickTermsAndConditions("Terms & Conditions", catalogueDelegate.value?.termsAndConditions ?: "")
                }
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier.padding(

                    horizontal = defaultDimensions.medium
                )
            ) {
                // A null loading flag counts as not loading, so the button stays active until the
                // state is explicitly true.
                val isLoading = isLoadingDelegate.value == true
                PrimaryButton1(
                    "COLLECT REWARD",
                    onClick = {
                        viewModel.redeemCatalogue { outcome ->
                            // The success dialog opens only when redeemCatalogue answers Success; a
                            // failure goes to the shared dialog in DataRepository.
                            when (outcome) {
                                is Outcome.Success -> successDialogDelegate.value = true
                                is Outcome.Failure -> {
                                    // Title and message are written before isDialogShown is set,
                                    // so whatever reacts to the flag finds the new text already in
                                    // place.
                                    DataRepository.dialogTitle.value = outcome.title
                                    DataRepository.dialogMessage.value = outcome.message
                                    DataRepository.isDialogShown.value = true
                                }
                            }
                        }
                    },
                    isLoading = isLoading
                )

            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // The divider closes the column under the button, padded to the same horizontal inset
            // as the name and button.
            HorizontalDivider(
                modifier = Modifier.padding(
                    horizontal = defaultDimensions.medium
                )
            )
        }
    }

}
