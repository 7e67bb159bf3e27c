/*
 * Renders the scrolling body of the valet call screen, switching between two layouts on whether
 * activeTicket holds a ticket. With no ticket it shows a tappable ticket-photo area and a call
 * button. With a ticket it shows the ticket photo, a status timeline built from allTicketStatus
 * against the ticket's history, and pickup and cancel actions. All inputs arrive as State or
 * MutableState from the caller, so reading their values here makes the layout recompose when they
 * change. The dialog flags and the viewModel are only handed on to the click helpers, which are
 * called from event lambdas and never during composition.
 */
package com.norlelio.mall.trx.concierge

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.melviren.trx.models.Ticket
import com.melviren.trx.models.TicketStatus
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.tools.toString
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.SecondaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.button3
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.glide.GlideImage
import kotlinx.coroutines.CoroutineScope

/**
 * Reads every State it needs directly, so a change to activeTicket, imageUri or the loading and
 * enabled flags redraws the matching parts of this content.
 */
@Composable
fun CallForValetContent(
    scrollState: ScrollState, allTicketStatus: List<TicketStatus>, isConfirmPickUpDialog: MutableState<Boolean>,
    activeTicket: State<Ticket?>, imageUri: State<Uri?>, coroutineScope: CoroutineScope, sheetState: ModalBottomSheetState,
    screenWidth: Int, isEnableCallForValet: State<Boolean>, isLoadingCallForValet: State<Boolean>,
    onClickSignInHere: () -> Unit, isLoggedIn: State<Boolean>, viewModel: CallForValetViewModel,
    isCarRequestedDialog: MutableState<Boolean>, isLoadingConfirmPickUp: State<Boolean>,
    isConfirmCancelDialog: MutableState<Boolean>
) {
    // Padding comes before verticalScroll, so the top and side insets stay fixed outside the
    // scrolling area instead of scrolling away with the content.
    Column(
        modifier = Modifier
            .padding(top = defaultDimensions.large * 2)
            .padding(horizontal = defaultDimensions.medium)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
        Text(text = "Send us your valet ticket to call for your car.", style = typography.body1Bold)
        Spacer(modifier = Modifier.height(defaultDimensions.medium))
        // The ticket is re-read on every recomposition, so the layout flips between upload mode
        // and tracking mode as soon as the caller's state changes.
        if (activeTicket.value == null) {
            // Which tap action is attached depends on whether a photo is already chosen: with a
            // photo the box calls openImagePicker, without one it calls openCamera, both given the
            // same scope and sheet state.
            if (imageUri.value != null) {
                // The 1.523 aspect ratio ties height to width, so a box 300dp wide is about 197dp
                // tall (300 / 1.523).
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.523f)
                        .background(darkThemeTile)
                        .clickable {
                            openImagePicker(coroutineScope, sheetState)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    GlideImage(
                        imageModel = imageUri.value,
                        modifier = Modifier
                            .padding(horizontal = defaultDimensions.medium)
                            .fillMaxWidth(),
                        contentScale = ContentScale.FillHeight,
                        contentDescription = ""
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.523f)
                        .background(darkThemeTile)
                        .clickable {
                            openCamera(coroutineScope, sheetState)
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        // Icon size scales with the screen width passed in, treated as dp: a width
                        // of 360 gives 360 × 0.128 = 46.08dp.
                        Icon(
                            modifier = Modifier.size((screenWidth * 0.128).dp),
                            painter = painterResource(id = R.drawable.ic_camera),
                            contentDescription = "Image",
                            tint = greyTonesLightGrey
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.medium))
                        Text(text = "Upload Valet Ticket")
                    }
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.large))
            Text(text = "Please make sure that the details are legible", textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // Both flags are read from State, so the button's enabled and loading looks follow the
            // caller's values, and the click passes imageUri and the dialog flag on to
            // callForCarNow.
            PrimaryButton1(
                text = "Call for car now",
                onClick = {
                    callForCarNow(onClickSignInHere, isLoggedIn, imageUri, viewModel, isCarRequestedDialog)
                },
                isEnabled = isEnableCallForValet.value == true,
                isLoading = isLoadingCallForValet.value == true
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
        } else {
            // This branch is reached only when activeTicket.value was non-null at the check above,
            // and the ticket's photo is turned into a string before it is given to GlideImage.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.523f)
                    .background(darkThemeTile),
                contentAlignment = Alignment.Center
            ) {
                GlideImage(
                    imageModel = activeTicket.value!!.photo.toString(),
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .fillMaxWidth(),
                    contentScale = ContentScale.FillHeight,
                    contentDescription = "",
                    placeHolder = painterResource(id = R.drawable.ic_trx_full_logo)
                )
            }
            Spacer(modifier = Modifier.height(defaultDimensions.large))
            // Every status in allTicketStatus gets a card in list order, whether or not the ticket
            // has reached it. An empty list draws no cards and no lines.
            for (index in allTicketStatus.indices) {
                val status = allTicketStatus[index]
                // A status counts as completed when any history entry has it. A null history
                // counts as not completed because of the elvis false.
                StatusCard(
                    isCurrentlyActiveStatus = activeTicket.value?.currentStatus == status,
                    isCompletedStatus = activeTicket.value?.history?.any { it.status == status } ?: false,
                    statusText = status.formattedText(),
                    timestamp = if (activeTicket.value?.history?.any { it.status == status } == true) {
                        // The first matching history entry supplies the time, formatted with the
                        // given pattern and lowercased. If the pattern yields an AM/PM marker such
                        // as PM, lowercase turns it into pm. A missing createdAt falls back to an
                        // empty string.
                        activeTicket.value?.history?.firstOrNull { it.status == status }?.createdAt?.toString("d-M-yyyy, h:mma")?.lowercase() ?: ""
                    } else ""
                )
                // A connecting line is drawn after every card except the last, so four statuses
                // give three lines.
                if (index != allTicketStatus.size - 1) {
                    StatusProgressLine()
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Row(
                    modifier = Modifier.clickable { navigateToPickupPoint() },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text = "Navigate to pickup point", style = typography.body2, color = greyTonesWhite)
                    Spacer(modifier = Modifier.width(4.dp))
                    Image(painter = painterResource(id = R.drawable.ic_right_chevron), contentDescription = "Right")
                }
            }
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            // remember keyed on the dialog state keeps the same click lambda across recompositions
            // until a different MutableState object is passed in.
            SecondaryButton1(
                text = "Confirm Car PICKUP",
                onClick = remember(isConfirmPickUpDialog) { { confirmPickUp(isConfirmPickUpDialog) } },
                isLoading = isLoadingConfirmPickUp.value == true
            )
            Spacer(modifier = Modifier.height(defaultDimensions.medium))
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // Three cases: a ticket in CANCEL_REQUESTED shows a grey notice that cannot be
                // tapped, and PICKED_UP_COMPLETED shows nothing in this box. Any other status
                // shows the tappable cancel text.
                if (activeTicket.value?.currentStatus == TicketStatus.CANCEL_REQUESTED) {
                    Text(text = "Cancellation Requested: Pending confirmation call", style = typography.button3, color = greyTonesDarkGrey)
                } else if (activeTicket.value?.currentStatus != TicketStatus.PICKED_UP_COMPLETED) {
                    // The cancel click lambda is remembered against isConfirmCancelDialog, the
                    // same way as the pickup button's, and passes that flag to confirmCancel.
                    Text(
                        modifier = Modifier.clickable(onClick = remember(isConfirmCancelDialog) { { confirmCancel(isConfirmCancelDialog) } }),
                        text = "Cancel This Request",
                        style = typography.button3,
                    )
                }
            }
            // The larger spacer at the end leaves room below the last control when the column is
            // scrolled to the bottom.
            Spacer(modifier = Modifier.height(defaultDimensions.large))
        }
    }
}
