/*
 * Builds the receipt submission form shown behind a modal bottom sheet, and the photo source menu
 * shown inside that sheet. All state is owned by the caller: SheetBody reads the chosen shop,
 * payment mode and image URI, and writes only to MutableState flags or opens the sheet through the
 * given coroutine scope. SheetContent fills the sheet with camera and gallery choices whose
 * handlers receive the launchers and sheet state. The caller must watch the dialog flags and show
 * the matching dialogs, since this code only sets them to true.
 */
package com.norlelio.mall.trx.rewards

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.manager_crm.PaymentType
import com.norlelio.mall.trx.tools.toFile
import com.norlelio.mall.trx.tools.toBitmap
import com.norlelio.mall.trx.tools.resizeBitmap
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.ui.theme.button3
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lays out the shop and payment pickers, the receipt preview or placeholder, the pick or replace
 * link and the submit button in one scrollable column. Null selections show "Please select", and
 * tapping a field only raises its dialog flag. The nullable isEnableSubmit and isLoading count
 * only when exactly true, so null disables the button and hides loading.
 */
@Composable
fun SheetBody(
    scrollState: ScrollState,
    isShopSelectionDialog: MutableState<Boolean>,
    isPaymentModeSelectionDialog: MutableState<Boolean>,
    selectedShop: ReceiptShop?,
    selectedPaymentMode: PaymentType?,
    isImageLoaded: MutableState<Boolean>,
    imageUri: State<Uri?>,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
    screenWidth: Int,
    isEnableSubmit: Boolean?,
    isLoading: Boolean?,
    viewModel: ReceiptSubmitViewModel,
    isSuccessDialog: MutableState<Boolean>,
    isFailedDialog: MutableState<Boolean>,
) {
        // Only the top is padded, so the column starts below the sheet's upper area; the scroll
        // state comes from the caller, so the scroll position outlives recomposition of this body.
        Column(
            modifier =
                Modifier.padding(
                    start = 0.dp,
                    top = defaultDimensions.large * 2,
                    end = 0.dp,
                    bottom = 0.dp,
                ).verticalScroll(scrollState),
        ) {

            // Shop Selection
            Fields(
                title = "Shop",
                value = selectedShop?.name
                    ?: "Please select",
                isClickable = true,
                onFieldClick = { isShopSelectionDialog.value = true },
            )

            // Payment Mode Selection
            Fields(
                title = "Payment Mode",
                value = selectedPaymentMode?.name
                    ?: "Please select",
                isClickable = true,
                onFieldClick = { isPaymentModeSelectionDialog.value = true },
            )

            // Image Preview
            Spacer(modifier = Modifier.height(defaultDimensions.medium))

            Text(
                text = "Upload Receipt:",
                modifier = Modifier.padding(horizontal = defaultDimensions.medium),
            )

            Spacer(modifier = Modifier.height(height = defaultDimensions.small))

            // The preview needs both the loaded flag and a non-null URI; if either is missing the
            // tappable placeholder tile is drawn instead.
            if (isImageLoaded.value && imageUri.value != null) {
                // The non-null assertion relies on the check just above reading the same State.
                // The decoding below runs during composition, so it repeats each time this branch
                // recomposes.
                val fileFromUri = imageUri.value!!.toFile()

                // Convert the file to a Bitmap (if it's not null)
                val bitmap = fileFromUri?.toBitmap()

                // The bitmap is kept as is unless it passes the byte limit; a null bitmap stays
                // null and leads to the Glide fallback.
                val resizedBitmap =
                    bitmap?.let {
                        val maxSizeInMB = 20
                        // The limit is 20 × 1,000,000 = 20,000,000 bytes, using decimal megabytes.
                        val maxBitmapSizeInByte = maxSizeInMB * 1000000
                        // byteCount is the decoded pixel memory, not the file size: a 4000×3000
                        // ARGB_8888 image is 4000 × 3000 × 4 = 48,000,000 bytes, over the limit,
                        // while 2000×2000 gives 16,000,000 and is kept.
                        val currentSize = bitmap.byteCount
                        // Passed to resizeBitmap as the width limit for oversized images only.
                        val sizeLimitWidth = 2400

                        if (currentSize > maxBitmapSizeInByte) {
                            resizeBitmap(bitmap, sizeLimitWidth)
                        } else {
                            bitmap
                        }
                    }

                // Fall back to Glide for loading the URI if the Bitmap is not available
                resizedBitmap?.let {
                    // FillWidth scales the bitmap to the padded full width, so its height follows
                    // the image's own proportions.
                    Image(
                        bitmap = resizedBitmap.asImageBitmap(),
                        contentDescription = "Uploaded receipt",
                        contentScale = ContentScale.FillWidth,
                        modifier =
                            Modifier.padding(horizontal = defaultDimensions.medium)
                                .fillMaxWidth(),
                    )
                }
                    ?: run {
                        // Reached when the URI gives no file or the file gives no bitmap; Glide
                        // then loads the URI itself, read through the lambda when the load runs.
                        GlideImage(
                            imageModel = { imageUri.value },
                            modifier =
                                Modifier.padding(horizontal = defaultDimensions.medium)
                                    .fillMaxWidth(),
                            imageOptions = ImageOptions(contentScale = ContentScale.FillWidth,
                            contentDescription = ""),
                        )
                    }
            } else {
                // Tile placeholder with Image Icon + Text
                Box(
                    modifier =
                        Modifier.padding(horizontal = defaultDimensions.medium)
                            .fillMaxWidth()
                            .aspectRatio(ratio = 2f)
                            .background(color = darkThemeTile)
                            .clickable { scope.launch { sheetState.show() } },
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon side is 12.8% of screenWidth, for example 375 × 0.128 = 48.0, so
                    // 48.dp.
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_image),
                            contentDescription = "Image",
                            modifier = Modifier.size(size = (screenWidth * 0.128).dp),
                            tint = greyTonesWhite,
                        )
                        Spacer(modifier = Modifier.height(height = defaultDimensions.medium))
                        Text(
                            text = "Upload Receipt",
                            color = greyTonesWhite,
                        )
                    }
                }
            }

            Spacer(modifier = Modifier.height(height = defaultDimensions.small))

            // Choose Picture
            Column(
                modifier =
                    Modifier.padding(horizontal = defaultDimensions.medium),
            ) {
                // The full-width box is the tap target and does the same as the placeholder tile;
                // show() suspends, so it runs in a coroutine on the given scope.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { scope.launch { sheetState.show() } },
                    contentAlignment = Alignment.Center,
                ) {
                    // Uses the same condition as the preview branch, so "Replace Photo" appears
                    // exactly when a preview is drawn.
                    Text(
                        text =
                            if (isImageLoaded.value && (imageUri.value != null)) {
                                "Replace Photo"
                            } else {
                                "Take photo / Select from camera roll"
                            },
                        style = typography.button3,
                        color = gold,
                    )
                }

                // SubmitReceiptAction is called during composition and its result becomes the
                // click handler; it gets the URI State object rather than its current value, along
                // with both result dialog flags.
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                // Submit Button
                PrimaryButton1(
                    label = "Submit Receipt",
                    onClick = SubmitReceiptAction(viewModel, imageUri, isSuccessDialog, isFailedDialog),
                    isEnabled = isEnableSubmit == true,
                    isLoading = isLoading == true,
                )

                Spacer(modifier = Modifier.height(defaultDimensions.medium))
            }
        }
}

/**
 * The photo source menu of the bottom sheet: the camera (asking for the permission first) or the
 * gallery. Each choice also hides the sheet.
 */
@Composable
fun SheetContent(
    viewModel: ReceiptSubmitViewModel,
    context: Context,
    cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    galleryLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    requestCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    imageLoadedState: MutableState<Boolean>,
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState,
) {
    Column(modifier = Modifier.padding(vertical = defaultDimensions.medium)) {
        // The camera handler is given both the permission and camera launchers, the view model and
        // the loaded flag, besides the scope and sheet state used to hide the sheet.
        Fields(
            title = "Camera",
            isClickable = true,
            leadingIconResId = R.drawable.ic_camera,
            onFieldClick = CameraSheetAction(scope, context, requestCameraPermissionLauncher, viewModel, cameraLauncher, imageLoadedState, sheetState),
        )
        // The gallery handler needs only the gallery launcher, scope and sheet state; unlike the
        // camera choice it gets no permission launcher and no loaded flag.
        Fields(
            title = "Gallery",
            isClickable = true,
            leadingIconResId = R.drawable.ic_image,
            onFieldClick = GallerySheetAction(scope, galleryLauncher, sheetState),
        )
    }
}
