/*
 * Shows the confirmation screen after a reward is redeemed: it builds a view model from the
 * navigation args, reads its transaction id, and renders that id both as a barcode image and as
 * text. The bottom OK button hands control back through onClickOK, so leaving the screen is up to
 * the caller. A screen view is reported to Analytics whenever this function composes.
 */
package com.norlelio.mall.trx.rewards

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.viewmodel.compose.viewModel

import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.navigation.rewards.RewardUseSuccess
import com.norlelio.mall.trx.tools.toBarcode
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.typography

@Composable
fun RewardUseSuccessScreen(args: RewardUseSuccess.RewardUseSuccessArgs, onClickOK: () -> Unit) {

    // The anonymous object's class reports the method it was declared in, so the screen name comes
    // from the enclosing function and not from a literal; the safe call passes null if no
    // enclosing method is found.
    Analytics.trackScreenView(object {}.javaClass.enclosingMethod?.name)

    //Define the viewModel
    val factory = UseRewardSuccessFactory(
        args = args
    )
    // viewModel returns the instance already held by the current ViewModelStoreOwner if one
    // exists, so the factory and its args are only used the first time.
    val viewModel = viewModel<UseRewardSuccessViewModel>(
        factory = factory
    )

    //Subscribe to ViewModel properties
    val transactionId = viewModel.transactionId

    // The OK button sits in the bottom bar, so it stays at the bottom while the content starts at
    // the top.
    Scaffold(
        bottomBar = {
            Box(
                modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(bottom = defaultDimensions.medium),
                contentAlignment = Alignment.TopStart
            ) {
                PrimaryButton1(
                    label = "OK, GREAT",
                    onClick = onClickOK
                )
            }
        },
        containerColor = darkThemeBG
    ) {
    // statusBarsPadding keeps the heading clear of the status bar, since the column is arranged
    // from the top.
    Column(
        modifier = Modifier
            .statusBarsPadding()
            .fillMaxWidth()
            .padding(horizontal = defaultDimensions.medium),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    )
    {
            // Twice the large dimension pushes the heading down from the top edge.
            Spacer(Modifier.height(defaultDimensions.large + defaultDimensions.large))

            Text(
                text = "Redemption Successful",
                style = typography.h3
            )

            Spacer(Modifier.height(defaultDimensions.small))

            Text(
                text = "You have successfully redeemed this reward.",
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(defaultDimensions.large + defaultDimensions.medium))

            //Barcode image
            Box(
                modifier = Modifier
                    .background(greyTonesWhite),
                contentAlignment = Alignment.TopStart
            ) {

                // The bitmap is generated at a fixed 1100 by 200 pixels, and the Image below then
                // fits it to the column width on the white background.
                val barcode = transactionId.toBarcode(
                    widthPixels = 1100,
                    heightPixels = 200
                )
                Image(
                    bitmap = barcode,
                    contentDescription = "Barcode",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = defaultDimensions.small,
                            vertical = defaultDimensions.small + defaultDimensions.extraSmall
                        )
                )
            }

            //Barcode
            Spacer(Modifier.height(defaultDimensions.medium))
            // Shows the same string that is encoded in the barcode above.
            Text(
                text = transactionId,
                textAlign = TextAlign.Center
            )

        }
    }

    //Handle back
    BackHandler(false) {}
}
