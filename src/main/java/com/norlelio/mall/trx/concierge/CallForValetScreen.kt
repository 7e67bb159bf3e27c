/*
 * Builds a Compose screen where a user attaches a photo of their car, sends a valet request, and
 * later confirms pick-up or cancels it. State lives in CallForValetViewModel and is observed as
 * LiveData: imageUri is the image being shown, imageUriTemp is the last image a capture or pick
 * actually delivered, and the enable, loading, refresh and login flags decide which buttons are
 * active. Images come from a bottom sheet that starts either the document picker or a camera
 * capture, and the camera path first passes a runtime permission check. Each image result rewrites
 * both URIs and then asks the view model to recheck whether sending is allowed. Ticket calls
 * report back through Outcome callbacks, and three local boolean states drive the confirmation
 * dialogs drawn after the Scaffold.
 */
package com.norlelio.mall.trx.concierge

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.melviren.trx.models.Ticket
import com.melviren.trx.models.TicketStatus
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.tools.ComposeFileProvider
import com.norlelio.mall.trx.tools.getBitmapFromUri
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.AcceptButton
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.ButtonType
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.Text as Text_
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.DarkThemeBG
import com.norlelio.mall.trx.ui.theme.DarkThemeTile
import com.norlelio.mall.trx.ui.theme.DefaultDimensions
import com.norlelio.mall.trx.ui.theme.Gold
import com.norlelio.mall.trx.ui.theme.GreyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.GreyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.GreyTonesWhite
import com.norlelio.mall.trx.ui.theme.h2
import com.norlelio.mall.trx.ui.theme.Shapes
import com.norlelio.mall.trx.ui.theme.Typography
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun CallForValetScreen(
    onClickBack: () -> Unit,
    onClickSignInHere: () -> Unit,
    onClickComingSoon: (String) -> Unit)
{
    // The anonymous object is created inside this function body, so its enclosing method is this
    // composable's JVM method and that method's name is what gets tracked. The call sits directly
    // in the body, so it runs on every recomposition, not only the first.
    Analytics.trackScreenView(object : Any() {}.javaClass.enclosingMethod?.name)

    val current = LocalViewModelStoreOwner.current
    // error() throws IllegalStateException here. Past this check, current is smart-cast to
    // non-null for the viewModel() call.
    if (current == null) {
        error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    }
    // viewModel() returns the instance held by this owner's ViewModelStore, so recompositions
    // reuse the same view model and its LiveData rather than creating fresh state.
    val viewModel: CallForValetViewModel = viewModel(modelClass = CallForValetViewModel::class.java,viewModelStoreOwner = current)
    // observeAsState yields nullable values until each LiveData emits, which is why later checks
    // compare with == true and == false instead of using the values as plain Booleans.
    val activeTicket by viewModel.activeTicket.observeAsState()
    // This is read directly, not through observeAsState. Only its size is used below, in the
    // Cancel and Confirm button rules.
    val allTicketStatus = viewModel.allTicketStatus
    val imageUri by viewModel.imageUri.observeAsState()
    val imageUriTemp by viewModel.imageUriTemp.observeAsState()
    val isEnableCallForValet by viewModel.isEnableCallForValet.observeAsState()
    val isLoadingCallForValet by viewModel.isLoadingCallForValet.observeAsState()
    val isLoadingConfirmPickUp by viewModel.isLoadingConfirmPickUp.observeAsState()
    val isRefreshing by viewModel.isRefreshing.observeAsState()

    val isLoggedIn by viewModel.isLoggedIn.observeAsState()

    // These three flags are remembered across recompositions, and each one controls the visibility
    // of one AlertDialog at the bottom of the screen. Clicking a button sets its flag to true, and
    // every dialog callback sets it back to false.
    val isCarRequestedDialog = remember { mutableStateOf(false) }
    val isConfirmPickUpDialog = remember { mutableStateOf(false) }
    val isConfirmCancelDialog = remember { mutableStateOf(false) }

    val state: ScrollState = rememberScrollState()
    var screenWidthDp = LocalConfiguration.current.screenWidthDp
    val context = LocalContext.current
    // The confirmValueChange lambda accepts every transition, so the sheet can also be dismissed
    // by swiping or tapping outside it, not only through launchImageSourceDialog.
    val modalSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { true }
    )

    // This scope is tied to the composition, and the sheet's show and hide calls are suspend
    // functions launched in it.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    fun launchCamera(
        context: Context,
        viewModel: CallForValetViewModel,
        cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>
    ) {
        // The URI is stored in the view model before the launch because the TakePicture result
        // only reports success as a Boolean. The cameraLauncher callback then reads imageUri to
        // learn where the photo was written.
        val uri = ComposeFileProvider.getImageUri(context)
        viewModel.imageUri.value = uri
        cameraLauncher.launch(uri)
    }

    fun requestCameraPermission(
        context: Context,
        requestPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
        viewModel: CallForValetViewModel,
        cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>
    ) {
        // If the permission is already granted, the camera opens at once. Otherwise the permission
        // launcher asks, and its callback calls launchCamera only when the user grants access.
        when {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED -> {
                launchCamera(context,viewModel,cameraLauncher)
            }
            else -> {
                requestPermissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
    }

    fun requestGalleryPermission(
        galleryLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>

    ) {
        // OpenDocument receives a MIME filter, not a permission. The picker returns a single Uri,
        // or null when cancelled.
        galleryLauncher.launch(arrayOf("image/*"))
    }

    // Toggles the image source bottom sheet
    fun launchImageSourceDialog(coroutineScope: CoroutineScope, modalSheetState: ModalBottomSheetState){
        // isVisible is read when the coroutine runs, so the same call opens a hidden sheet and
        // closes a visible one.
        coroutineScope.launch {
            if (modalSheetState.isVisible) modalSheetState.hide()
            else modalSheetState.show()
        }
    }

    fun getActiveTicket(){
        // On success, only a null ticket changes local state here. If imageUriTemp is also null,
        // the image is cleared and sending is disabled; if it is set, the kept image stays and the
        // enable flag is recomputed. A non-null ticket leaves these values untouched. A failure
        // shows a toast, unlike the other ticket calls, which use the shared dialog.
        viewModel.getActiveTicket() { outcome, ticket: Ticket? ->
            if (outcome is Outcome.Success) {
                if (ticket == null) {
                    if (imageUriTemp == null) {
                        viewModel.isEnableCallForValet.value=false
                        viewModel.imageUri.value=null
                    }
                    else {
                        viewModel.checkEnableCallForValet()
                    }
                }

            } else if (outcome is Outcome.Failure) {
                showSimpleToast(outcome.message)
            }
        }
    }

    fun confirmPickUp(viewModel: CallForValetViewModel){
        // On success, the image is cleared and sending is disabled. On failure, the title and
        // message are written to DataRepository before isDialogShown is set to true, so the dialog
        // fields are filled before it is flagged visible.
        viewModel.confirmPickUp() { outcome ->
            if (outcome is Outcome.Success) {
                viewModel.isEnableCallForValet.value=false
                viewModel.imageUri.value=null
            } else if (outcome is Outcome.Failure) {
                DataRepository.dialogTitle.value = outcome.title
                DataRepository.dialogMessage.value = outcome.message
                DataRepository.isDialogShown.value = true
            }
        }
    }

    fun createTicket(viewModel: CallForValetViewModel,
                     isCarRequestedDialog: MutableState<Boolean>) {

            // Success clears imageUriTemp, so the first LaunchedEffect will not restore the image
            // on a later entry. imageUri is left set, which keeps Browse and Take a Photo disabled
            // through their imageUri != null condition.
            viewModel.createTicket() { outcome ->
                if (outcome is Outcome.Success) {
                    Analytics.logCallForValetSubmitted()
                    isCarRequestedDialog.value = true
                    viewModel.imageUriTemp.value=null
                } else if (outcome is Outcome.Failure) {
                    DataRepository.dialogTitle.value = outcome.title
                    DataRepository.dialogMessage.value = outcome.message
                    DataRepository.isDialogShown.value = true
                }
            }

    }

    // Success shows nothing here. Failure goes through the shared DataRepository dialog fields.
    fun cancelTicket(viewModel: CallForValetViewModel,

    ){
        viewModel.cancelTicket() { outcome ->
            if (outcome is Outcome.Failure) {
                DataRepository.dialogTitle.value = outcome.title
                DataRepository.dialogMessage.value = outcome.message
                DataRepository.isDialogShown.value = true
            }
        }
    }

    // On success, the new photo's URI is committed to imageUriTemp. On cancel or failure, imageUri
    // falls back to the last committed value. For example, if the gallery image A is in
    // imageUriTemp and the camera was pointed at file B, a cancelled capture shows A again. If
    // nothing was committed before, it shows null.
    val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean> = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(), { result:Boolean ->
             if (result) {
                 viewModel.imageUriTemp.value = viewModel.imageUri.value
             }
             else {
                 viewModel.imageUri.value = viewModel.imageUriTemp.value
             }
             viewModel.checkEnableCallForValet()

        }
    )

    // A picked document becomes both the committed and the shown image. A cancelled pick returns
    // null: imageUriTemp keeps its old value, but imageUri is set to null, so the thumbnail is
    // cleared. Either way, the enable flag is recomputed afterward.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(), { result ->


            if (result != null) {
                viewModel.imageUriTemp.value = result
            }
            viewModel.imageUri.value = result
            viewModel.checkEnableCallForValet()
        })

    // This launcher's callback is how a first-time permission grant reaches the camera, since
    // requestCameraPermission only launches the camera directly when permission is already held. A
    // denial logs under the tag "kilo" and shows a toast.
    val requestCameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted: Boolean ->
        if (isGranted) {
            Log.i("kilo", "Permission granted")
            launchCamera(context,viewModel, cameraLauncher)
        } else {
            Log.i("kilo", "Permission denied")
            showSimpleToast("Camera permission not granted by the user.")
        }
    }


    // With the Unit key, this runs once each time the screen enters composition. A committed image
    // left in the view model is restored to imageUri. Without one, the active ticket is fetched
    // instead.
    LaunchedEffect(Unit) {
        if (imageUriTemp != null) {
            viewModel.imageUri.value = imageUriTemp
            viewModel.checkEnableCallForValet()
        }
        else {
            getActiveTicket()
        }
    }
    // This effect also runs on first composition and again whenever activeTicket changes. On an
    // entry with no committed image, getActiveTicket is therefore called by both effects.
    LaunchedEffect(activeTicket) {
        getActiveTicket()
    }

    // Back is enabled only when both loading flags are exactly false, so a null flag that has not
    // emitted yet also disables it. The refresh indicator treats a null isRefreshing as false, and
    // pulling to refresh calls getActiveTicket again.
    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Call For Valet",
                isEnabledBack = isLoadingCallForValet==false && isLoadingConfirmPickUp==false,
                onClickBack = onClickBack,
                backButtonIconRes = R.drawable.ic_cancel_with_background,
            )
        },
        containerColor = DarkThemeBG
    ) { it ->
        SwipeRefresh(
            state = rememberSwipeRefreshState(isRefreshing = isRefreshing==true),
            onRefresh = {
                getActiveTicket()
            }
        ) {

            // The sheet content holds the two image-source buttons. The trailing lambda is the
            // main screen, drawn beneath the sheet.
            ModalBottomSheetLayout(
                sheetState = modalSheetState,
                sheetContent = {
                    Spacer(modifier = Modifier.height(DefaultDimensions.large))
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = DefaultDimensions.medium, vertical = 30.dp)
                    ) {
                        Text(
                            text = "Choose a Method to Upload a Photo",
                            style = Typography.h2,
                            color = Color.White,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(DefaultDimensions.small),
                            textAlign = TextAlign.Center

                        )


                        Spacer(modifier = Modifier.padding(DefaultDimensions.medium))
                        // The sheet is open when this button is tapped, so the toggle hides it.
                        // The picker is launched right away, without waiting for the hide
                        // coroutine to finish.
                        AcceptButton(
                            text = "From Gallery",
                            onClick = {
                                launchImageSourceDialog(coroutineScope, modalSheetState)
                                galleryLauncher.launch(arrayOf("image/*"))
                            },
                            isDisabled = false,

                            )


                        // As with the gallery button, the toggle closes the open sheet. The
                        // permission check then either opens the camera or requests access.
                        AcceptButton(
                            text = "From Camera", backgroundColor = Color.Transparent, onClick = {

                                launchImageSourceDialog(coroutineScope, modalSheetState)
                                requestCameraPermission( context, requestCameraPermissionLauncher,viewModel,cameraLauncher)
                            }
                        )


                    }

                },
                sheetShape = MaterialTheme.shapes.large,
                sheetBackgroundColor = DarkThemeTile
            ) {
                // The main column scrolls with the ScrollState remembered above, separately from
                // the sheet's own scroll state.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(state)
                        .padding(DefaultDimensions.small)
                ) {

                    // Kotlin accepts the positional timestamp after the named title because title
                    // sits in its own position. Since isActive and isCompleted are both false,
                    // StatusCard does not draw the timestamp and shows the grey placeholder icon.
                    StatusCard(
                        isActive = false,
                        isCompleted = false,
                        title = "Request Received",
                        "Sat 10:52 AM"
                    )

                    // This tile is a static header for the image step and reads no state.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                DarkThemeTile,
                                shape = Shapes.medium
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(DefaultDimensions.small,DefaultDimensions.small+DefaultDimensions.extraExtraSmall),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_circle_placeholder),
                                    contentDescription = "", // No text available
                                    tint = GreyTonesDarkGrey
                                )


                                Spacer(modifier = Modifier.width(DefaultDimensions.small))
                                Text_(
                                    text = "Upload A Photo",
                                    style = Typography.body1,
                                    color = GreyTonesLightGrey,
                                    textOverflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                )
                            }

                        }
                    }

                    Spacer(modifier = Modifier.padding(DefaultDimensions.small))
                    // The left side shows either the selected photo or a placeholder. The right
                    // side holds Browse and Take a Photo.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                DarkThemeTile,
                                shape = Shapes.medium
                            ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {


                        if (imageUri != null) {
                            // The bitmap is decoded inside composition, so it is rebuilt on every
                            // recomposition while imageUri is set. Its width is half the screen: a
                            // 360 dp screen gives 180 dp, and the 1.5 aspect ratio makes it 120 dp
                            // tall.
                            var thumbnail = getBitmapFromUri(context, imageUri)

                            Image(
                                bitmap = thumbnail.asImageBitmap(),
                                contentDescription = "Selected Image",
                                modifier = Modifier
                                .width((screenWidthDp * 0.5).dp)
                                .aspectRatio(1.5f)
                            )
                        } else {
                            // The placeholder keeps the same half-screen width as the thumbnail,
                            // so the buttons beside it stay in place when an image appears.
                            Box(
                                modifier = Modifier
                                    .width((screenWidthDp * 0.5).dp)
                                    .height(DefaultDimensions.extraExtraLarge * 2)
                                    .padding(DefaultDimensions.small)
                                    .background(Color.White, RoundedCornerShape(10)),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_image),
                                    contentDescription = "", // No text available
                                    tint = DarkThemeBG
                                )
                            }
                        }

                        Column(modifier = Modifier.width(DefaultDimensions.small)) {
                            // Because && binds before ||, this reads as (a non-ABANDONED ticket
                            // exists) or (an image is already set). With no ticket and no image,
                            // the button is enabled. An ABANDONED ticket with no image also leaves
                            // it enabled. The click toggles the sheet, which opens it here.
                            AcceptButton(
                                text = "Browse",
                                onClick = {
                                    launchImageSourceDialog(coroutineScope, modalSheetState)
                                },

                                isDisabled = activeTicket != null && activeTicket?.currentStatus != TicketStatus.ABANDONED || imageUri != null,
                                fontSize = 12,
                                buttonHeight = 40
                            )


                        }

                        Column(modifier = Modifier.width(DefaultDimensions.small)) {

                            // Unlike Browse, this button hides the sheet outright instead of
                            // toggling it, then starts the camera permission flow. It uses the
                            // same disable rule as Browse.
                            AcceptButton(
                                text = "Take a Photo",
                                onClick = {
                                    coroutineScope.launch { modalSheetState.hide() }
                                    requestCameraPermission(context, requestCameraPermissionLauncher,viewModel,cameraLauncher)
                                },
                                isDisabled = activeTicket != null && activeTicket?.currentStatus != TicketStatus.ABANDONED || imageUri != null,
                                fontSize = 12,
                                buttonHeight = 40
                            )

                        }

                    }


                    // The remaining steps are drawn with fixed inactive flags, so each shows a
                    // placeholder icon and no timestamp, joined by dotted lines.
                    StatusProgressLine()

                    StatusCard(isActive = false, isCompleted = false, title = "Form Completed", "")


                    StatusProgressLine()

                    StatusCard(isActive = false, isCompleted = false, title = "Car Delivered", "")

                    StatusProgressLine()

                    StatusCard(isActive = false, isCompleted = false, title = "Car Picked Up", "")


                    // Cancel Request below is disabled when fewer than two statuses are held, when
                    // there is no active ticket, or when the ticket is ABANDONED. Its click only
                    // opens the confirmation dialog.
                    Spacer(modifier = Modifier.padding(DefaultDimensions.small))

                    // All three actions stay disabled until allTicketStatus holds at least two
                    // entries. After that each one also depends on the active ticket's status.
                    AcceptButton(
                        text = "Cancel Request",
                        buttonType = ButtonType.Cancel,
                        isDisabled = allTicketStatus.size < 2 || activeTicket == null || activeTicket?.currentStatus==TicketStatus.ABANDONED,
                        onClick = {
                            isConfirmCancelDialog.value = true
                        })

                    // With a null activeTicket, the safe call yields null rather than ABANDONED,
                    // so a missing ticket alone does not disable this button. Only the size check
                    // or an ABANDONED status does.
                    AcceptButton(
                        text = "Confirm Car Pick Up",
                        isDisabled = allTicketStatus.size < 2 || activeTicket?.currentStatus==TicketStatus.ABANDONED,
                        onClick = {
                            isConfirmPickUpDialog.value = true
                        })

                    // This rule does not read allTicketStatus. Sending needs isEnableCallForValet
                    // to be exactly true and no ticket unless that ticket is ABANDONED. A user who
                    // is not logged in, including a null isLoggedIn, goes to onClickSignInHere and
                    // no ticket is created.
                    AcceptButton(
                        text = "Send Request",
                        buttonType = ButtonType.Default,
                        isDisabled = isEnableCallForValet != true || activeTicket != null && activeTicket?.currentStatus != TicketStatus.ABANDONED,
                        onClick = {
                            if (isLoggedIn != true) return@AcceptButton onClickSignInHere()
                            createTicket(viewModel, isCarRequestedDialog)
                        })



                }
            }
        }
    }

    // This dialog opens only from createTicket's success path, and OK just closes it.
    AlertDialog(
        isVisible = isCarRequestedDialog.value,
        title = "Car Requested",
        description = "Your request for your car has been sent to the valet. You car should be at the valet counter within 15-20 minutes.",
        positiveText = "OK",
        onClickPositive = {
            isCarRequestedDialog.value = false
        },
        positiveTextColor = Gold,
    )

    // The positive button closes the dialog before confirmPickUp runs, so a failure dialog from
    // DataRepository does not appear on top of this one. Cancel and outside dismissal only clear
    // the flag.
    AlertDialog(
        isVisible = isConfirmPickUpDialog.value,
        title = "Confirm Car Pick Up",
        description = "Please confirm that you have already picked up your car from the valet.",
        positiveText = "Yes, I have",
        negativeText = "Cancel",
        onClickPositive = {
            isConfirmPickUpDialog.value = false
            confirmPickUp(viewModel)
        },
        onClickNegative = {
            isConfirmPickUpDialog.value = false

        },
        onDismissRequest = {
            isConfirmPickUpDialog.value = false
        },
        positiveTextColor =  Gold
    )


    // This dialog works like the pick-up dialog: the positive button clears the flag and then
    // calls cancelTicket, whose failures go to the shared DataRepository dialog.
    AlertDialog( isVisible = isConfirmCancelDialog.value,
        title = "Cancel car pickup?",
        description = "Are you sure you’d like to cancel this car pick up request?",
        positiveText = "Yes, I'm sure",
        negativeText = "Cancel",
        onClickPositive = {
            isConfirmCancelDialog.value = false
            cancelTicket(viewModel)

        },
        onClickNegative = {
            isConfirmCancelDialog.value = false

        },
        onDismissRequest = {
            isConfirmCancelDialog.value = false
        },
        positiveTextColor =  Gold
    )




}


/**
 * Active or completed steps show the check icon and their timestamp. An active step also gets a
 * bold white title. Any other step shows the grey placeholder icon, a light grey title, and no
 * timestamp.
 */
@Composable
fun StatusCard(isActive: Boolean, isCompleted: Boolean, title: String, timestamp: String) {
    Box(
        modifier = Modifier
            .background(
                DarkThemeTile,
                shape = Shapes.medium
            )
            .fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // The horizontal padding is the small dimension, and the vertical padding is small plus 2
        // dp.
        Row(
            modifier = Modifier
                .padding(DefaultDimensions.small,DefaultDimensions.small+2.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {

                if (isActive || isCompleted){
                    Image(
                        painter = painterResource(id = R.drawable.ic_check_circle),
                        contentDescription = "",// No text available
                    )
                }
                else  {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_circle_placeholder),
                        contentDescription = "",// No text available
                        tint =  GreyTonesDarkGrey
                    )
                }


                Spacer(modifier = Modifier.width(DefaultDimensions.small))
                Text_(
                    text = title,
                    style = if (isActive) Typography.body1Bold else Typography.body1,
                    color = if (isActive) GreyTonesWhite else GreyTonesLightGrey,
                )
            }
            if (isActive || isCompleted)
            // This if has no braces, so it guards only this Text_ call, and the timestamp text
            // takes no space for pending steps.
            Text_(
                text = timestamp,
                style = Typography.body2,
                color = if (isActive) GreyTonesWhite else GreyTonesLightGrey,
            )
        }
    }
}

@Composable
fun StatusProgressLine() {
    // The dotted-line icon is centred in a full-width box, with small vertical padding separating
    // the status cards.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DefaultDimensions.small),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_dotted_line),
            contentDescription = "line",
            tint = GreyTonesDarkGrey
        )

    }
}


@Preview(showBackground = true)
@Composable
private fun CallForValetScreenPreview() {
    // The preview composes the real screen with empty callbacks, so it still goes through
    // LocalViewModelStoreOwner and the error check at the top.
    CallForValetScreen(onClickBack = { }, onClickSignInHere = { }, onClickComingSoon = { })
}
