/*
 * Renders the receipt details body from a possibly null list of possibly null receipts, one
 * stacked block per receipt inside a single vertically scrolling column. The image tap shows
 * nothing by itself; it writes into two MutableState holders owned by the caller, and whatever
 * reads them shows the preview. Resubmission is passed upward through the callback as an id, so
 * this function holds no state of its own.
 */
package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.norlelio.mall.trx.manager_crm.Receipt
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * A receipt and its resubmissions as given, newest first: store, status, amount and time, payment
 * mode, remarks and a photo that opens the full-screen preview. The newest one offers
 * "Resubmit" when resubmission is allowed, for the original (oldest) receipt's id.
 */
@Composable
fun ReceiptDetailsContent(
    paddingValues: PaddingValues,
    scroll: ScrollState,
    allReceipt: List<Receipt?>?,
    screenWidth: Int,
    previewImageUrl: MutableState<String>,
    isPreviewImageDialog: MutableState<Boolean>,
    onClickResubmitReceipt: (oldReceiptId: String) -> Unit
) {
    // Null receipts are dropped before any indexing, so index 0 and last() refer to real entries;
    // a null or empty list renders an empty column with no button.
    val receipts = allReceipt?.filterNotNull() ?: emptyList()
    // Only the top of paddingValues is applied, and the caller's ScrollState drives scrolling, so
    // the caller can read or restore the position.
    Column(
        modifier = Modifier
            .padding(top = paddingValues.calculateTopPadding())
            .fillMaxSize()
            .verticalScroll(scroll),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each receipt gets the same block in list order, and the divider closes every block,
        // including the final one.
        receipts.forEachIndexed { index, receipt ->
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Text(
                text = receipt.storeNameText,
                style = typography.h3,
                modifier = Modifier.padding(horizontal = defaultDimensions.medium)
            )
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            // Status text is trimmed of surrounding whitespace; the amount, time and payment mode
            // are shown unchanged.
            Fields(title = "Status", value = receipt.statusText.trim())
            Fields(title = "Amount", value = receipt.amountText)
            Fields(title = "Submitted", value = receipt.timestampText)
            Fields(title = "Payment Mode", value = receipt.paymentMode)
            // Remarks appear only when non-null and non-empty; a string of spaces still counts as
            // non-empty and shows.
            receipt.remarks?.takeIf { it.isNotEmpty() }?.let { Fields(title = "Remarks", value = it) }
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            // The photo is about 40% of the screen wide; a tap shows it full screen.
            Box(modifier = Modifier.padding(horizontal = defaultDimensions.medium)) {
                // With screenWidth 400 the image is 160 dp wide and, at aspect ratio 0.75, about
                // 213 dp tall; Crop fills that box and cuts off whatever overflows.
                GlideImage(
                    imageModel = { receipt.receiptImageUrl },
                    modifier = Modifier
                        .width((screenWidth * 0.4).dp)
                        .aspectRatio(0.75f)
                        .clip(shapes.medium)
                        .clickable {
                            // Both states are set in one click handler, URL first; the preview
                            // depends entirely on these two caller-owned values.
                            previewImageUrl.value = receipt.receiptImageUrl
                            isPreviewImageDialog.value = true
                        },
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = "Receipt Image")
                )
            }
            // Only the first entry can show the button, and only when its own isResubmitable is
            // true; later entries never do.
            if (index == 0 && receipt.isResubmitable) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Box(modifier = Modifier.padding(horizontal = defaultDimensions.medium)) {
                    // The id sent is receipts.last(), not the tapped entry: with entries A
                    // (first), B and C, tapping Resubmit on A sends C's id.
                    PrimaryButton1(
                        label = "Resubmit",
                        onClick = { onClickResubmitReceipt(receipts.last().id) }
                    )
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            HorizontalDivider(modifier = Modifier.padding(horizontal = defaultDimensions.medium))
        }
    }
}
