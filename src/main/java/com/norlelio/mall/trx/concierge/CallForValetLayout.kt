/*
 * Lays out the call-for-valet screen as a Material modal bottom sheet wrapped around the screen
 * body. The constructor takes all the launchers, state holders, flags and callbacks at once.
 * invoke() then splits them: CallForValetSheet gets the camera, gallery and permission launchers,
 * and CallForValetBody gets the ticket, image, dialog and loading states. Both children share the
 * same sheetState, coroutineScope and viewModel, so the body can drive the sheet and both work on
 * one view model. An instance has to be invoked from inside a composition.
 */
package com.norlelio.mall.trx.concierge

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.melviren.trx.models.Ticket
import com.melviren.trx.models.TicketStatus
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import kotlinx.coroutines.CoroutineScope

/**
 * This class layouts a CallForValet composable
 */
@OptIn(ExperimentalMaterialApi::class)
internal class CallForValetLayout(
    private val sheetState: ModalBottomSheetState,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val requestCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val viewModel: CallForValetViewModel,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val galleryLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val scrollState: ScrollState,
    private val allTicketStatus: List<TicketStatus>,
    private val isConfirmPickUpDialog: MutableState<Boolean>,
    private val activeTicket: State<Ticket?>,
    private val imageUri: State<Uri?>,
    private val screenWidth: Int,
    private val isEnableCallForValet: State<Boolean>,
    private val isLoadingCallForValet: State<Boolean>,
    private val onClickSignInHere: () -> Unit,
    private val isLoggedIn: State<Boolean>,
    private val isCarRequestedDialog: MutableState<Boolean>,
    private val isLoadingConfirmPickUp: State<Boolean>,
    private val isConfirmCancelDialog: MutableState<Boolean>
) {

    /**
     * As an operator invoke, an instance is called like a composable, as in
     * CallForValetLayout(...)(). The State holders pass through unread, so the children read them
     * when they compose.
     */
    @Composable
    operator fun invoke() {
        // The theme tile colour is read once per composition and used only as the sheet
        // background.
        val dark= darkThemeTile
        ModalBottomSheetLayout(
            sheetContent = {
                CallForValetSheet(
                    coroutineScope,
                    context,
                    requestCameraPermissionLauncher,
                    viewModel,
                    cameraLauncher,
                    sheetState,
                    galleryLauncher
                )
            },
            modifier = Modifier.fillMaxSize(),
            sheetState = sheetState,
            sheetBackgroundColor= dark
        )
        {
            // The body gets the MutableState dialog flags themselves rather than their values, so
            // it can open or close those dialogs by writing to them.
            CallForValetBody(scrollState = scrollState, allTicketStatus = allTicketStatus,
                isConfirmPickUpDialog=isConfirmPickUpDialog, activeTicket=activeTicket,
                imageUri=imageUri,
                coroutineScope=coroutineScope,
                sheetState=sheetState,
                screenWidth=screenWidth,
                isEnableCallForValet=isEnableCallForValet,
                isLoadingCallForValet=isLoadingCallForValet,
                onClickSignInHere=onClickSignInHere,
                isLoggedIn=isLoggedIn,
                viewModel=viewModel,
                isCarRequestedDialog=isCarRequestedDialog,
                isLoadingConfirmPickUp=isLoadingConfirmPickUp,
                isConfirmCancelDialog=isConfirmCancelDialog
            )
        }
    }
}
