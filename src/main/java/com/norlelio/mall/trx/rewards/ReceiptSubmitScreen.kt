/*
 * Lets the user choose a shop, a payment mode and a receipt image, then submits them through
 * ReceiptSubmitViewModel. The screen reads the view model's LiveData as Compose state and writes
 * each selection back to the view model. Each selection is followed by checkEnable, which drives
 * whether Submit is enabled. An image comes either from the camera, through a permission check and
 * a file Uri stored before capture, or from the document picker. Submitting shows a loading state,
 * then a success or failure dialog, and confirming success navigates back.
 */
package com.norlelio.mall.trx.rewards

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.general.SystemCodeArgs
import com.norlelio.mall.trx.general.SystemCodeDialog
import com.norlelio.mall.trx.general.SystemCodeSelection
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.navigation.rewards.ReceiptSubmit
import com.norlelio.mall.trx.tools.ComposeFileProvider
import com.norlelio.mall.trx.tools.showSimpleToast
import com.norlelio.mall.trx.ui.components.AlertDialog
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.gold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * trackScreenView gets the JVM name of the method that encloses the anonymous object, or null. It
 * sits in the composable body, so it runs on every recomposition, not once per visit.
 */
@Composable
fun ReceiptSubmitScreen(
    args: ReceiptSubmit.ReceiptSubmitArgs,
    onClickBack: () -> Unit,
) {
    //META: Analytics
    @Suppress("RedundantSuppression")
    Analytics.trackScreenView(object : Any() {}.javaClass.enclosingMethod?.name)
    //META: ========

    //META: Init ViewModel
    val viewModel: ReceiptSubmitViewModel = viewModel(factory = ReceiptSubmitFactory(args))

    // The context is needed later by the permission check and by ComposeFileProvider when the
    // camera is launched from a callback.
    val context = LocalContext.current

    //META: Init Lists, States
    val stores by viewModel.getStores().observeAsState()
    // While the LiveData has no value yet, the list is empty, so the shop dialog opens with no
    // items.
    val shops: List<Store> = stores ?: listOf()
    val paymentModes by viewModel.paymentModes.observeAsState()
    val paymentModeNames: List<String> = paymentModes?.values?.map { it.name } ?: listOf()

    // Maps the name returned by PaymentModeDialog back to a mode object; if two modes share a
    // name, find returns the first.
    val paymentModesList = paymentModes?.values?.toMutableList() ?: listOf()
    // Kept as State rather than delegated, because SheetBody and submitReceipt read its value
    // later, at click time, not at composition.
    val imageUri = viewModel.imageUri.observeAsState()
    val isLoading by viewModel.isLoading.observeAsState()
    val selectedShop by viewModel.selectedShop.observeAsState()
    val selectedPaymentMode by viewModel.selectedPaymentMode.observeAsState()
    val isEnableSubmit by viewModel.isEnableSubmit.observeAsState()
    // These dialog flags live in remember, not the view model, so a configuration change resets
    // them to false.
    val isShopSelectionDialog = remember { mutableStateOf(false) }
    val isPaymentModeSelectionDialog = remember { mutableStateOf(false) }

    val isSuccessDialog = remember { mutableStateOf(false) }
    val isFailedDialog = remember { mutableStateOf(false) }

    val configuration = LocalConfiguration.current
    // Width in dp, passed to SheetBody for layout.
    val screenWidth = configuration.screenWidthDp
    val scrollState = rememberScrollState()
    //META: ========


    val sheetState: ModalBottomSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { it != ModalBottomSheetValue.HalfExpanded }
    )
    // The sheet state above rejects HalfExpanded, so the sheet only moves between Hidden and
    // Expanded; this scope runs its suspending show and hide calls.
    val scope = rememberCoroutineScope()

    //META: Flag to track if the camera image was actually loaded
    val isImageLoaded = remember { mutableStateOf(false) }

    //META: Define ActivityResultLauncher at the top
    val takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean> =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
            isImageLoaded.value = success
            // The Uri set by launchCamera stays in the view model even when success is false; only
            // isImageLoaded records the outcome.
            viewModel.checkEnable()
        }
    //META: ========

    val galleryLauncher: ManagedActivityResultLauncher<Array<String>, Uri?> =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            if (uri != null) {
                // On cancel the picker returns null, so the previous image and flag stay as they
                // were, but checkEnable still runs.
                viewModel.imageUri.value = uri
                isImageLoaded.value = true
            }
            viewModel.checkEnable()
        }

    //META: PERMISSIONS START ----
    val requestCameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean> =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                // Permission is granted, you can now use the camera.
                Log.i("kilo", "Permission granted")
                // After a grant the camera opens at once, so the user does not have to tap again.
                launchCamera(context, viewModel, takePictureLauncher, isImageLoaded)
            } else {
                // Permission is denied, tell the user.
                Log.i("kilo", "Permission denied")
                // A denial only shows a toast; the next attempt goes through
                // requestCameraPermission again.
                showSimpleToast("Permission not granted by the user.")
            }
        }
    //META: PERMISSIONS END ----


    LaunchedEffect(Unit) {
        //META: Check if URI is loaded
        if (imageUri.value != null) {
            // Runs once when the screen enters composition; if the view model already holds a Uri,
            // the flag is set so it matches that image.
            isImageLoaded.value = true
        }

        // The callbacks are empty; the screen relies only on the LiveData observed above for the
        // results.
        viewModel.getStores {}
        viewModel.getPaymentTypes {}
    }

    //META: MAIN
    Scaffold(
        containerColor = darkThemeBG,
        topBar = {
            //META: Navigation Bar
            NavigationBar(
                screenTitle = "Submit Receipt",
                onClickBack = onClickBack,
                rightText = "Submit",
                isEnabledRightText = isEnableSubmit == true,
                isLoadingRightText = isLoading == true,
                onClickRightText = { submitReceipt(viewModel, imageUri, isSuccessDialog, isFailedDialog) }
            )
        },
    ) { paddingValues ->
        ModalBottomSheetLayout(
            sheetState = sheetState,
            sheetBackgroundColor = darkThemeTile,
            modifier = Modifier.fillMaxSize(),
            sheetContent = {
                SheetContent(
                    viewModel = viewModel,
                    context = context,
                    cameraLauncher = takePictureLauncher,
                    galleryLauncher = galleryLauncher,
                    requestCameraPermissionLauncher = requestCameraPermissionLauncher,
                    imageLoadedState = isImageLoaded,
                    scope = scope,
                    sheetState = sheetState
                )
            },
            content = {
                SheetBody(
                    scrollState = scrollState,
                    isShopSelectionDialog = isShopSelectionDialog,
                    isPaymentModeSelectionDialog = isPaymentModeSelectionDialog,
                    selectedShop = selectedShop,
                    selectedPaymentMode = selectedPaymentMode,
                    isImageLoaded = isImageLoaded,
                    imageUri = imageUri,
                    scope = scope,
                    sheetState = sheetState,
                    screenWidth = screenWidth,
                    isEnableSubmit = isEnableSubmit,
                    isLoading = isLoading,
                    viewModel = viewModel,
                    isSuccessDialog = isSuccessDialog,
                    isFailedDialog = isFailedDialog
                )
            }
        )
    }
    /**:
     * Dialogs
     */
    if (isShopSelectionDialog.value) {
        // The id is what comes back from onClickItem; the label shown is the name with a leading
        // space.
        val shopList = shops.map { SystemCodeSelection(it.id, it.name, " ${it.name}") }
        // The dialog is only composed while the flag is true, and picking an item clears the flag
        // before updating the selection.
        SystemCodeDialog(
            arguments = SystemCodeArgs(
                items = shopList,
                selectedItemId = selectedShop?.id
            ),
            screenTitle = "Shop",
            onClickBack = {
                isShopSelectionDialog.value = false
            },
            onClickItem = { id ->
                isShopSelectionDialog.value = false
                viewModel.selectedShop.value = stores?.find { it.id == id }
                    .let {
                        // let is called without a safe call, so it also runs when no store
                        // matches. The selection then becomes a ReceiptShop with empty id and
                        // name, never null.
                        ReceiptShop(
                            id = it?.id ?: "",
                            name = it?.name ?: "",
                        )
                    }
                viewModel.checkEnable()
            },
            visible = isShopSelectionDialog.value
        )
    }
    //META: ====================
    if (isPaymentModeSelectionDialog.value) {
        // The current selection is read straight from the view model's value, not from the
        // observed selectedPaymentMode state.
        PaymentModeDialog(
            onClickBack = {
                isPaymentModeSelectionDialog.value = false
            },
            onClickItem = { name ->
                isPaymentModeSelectionDialog.value = false
                viewModel.selectedPaymentMode.value =
                    paymentModesList.find { it.name == name }
                viewModel.checkEnable()
            },
            visible = isPaymentModeSelectionDialog.value,
            selectedItemId = viewModel.selectedPaymentMode.value?.id
        )
    }

    // Confirming success both hides the dialog and leaves the screen through onClickBack.
    AlertDialog(
        isVisible = isSuccessDialog.value,
        title = "Submission Successful",
        description = "We have received your receipt and will review it within 5 working days.",
        positiveText = "OK",
        onClickPositive = {
            isSuccessDialog.value = false
            onClickBack()
        },
        positiveTextColor = gold,
    )
    // Confirming failure only hides the dialog, so the chosen shop, payment mode and image remain
    // for another attempt.
    AlertDialog(
        isVisible = isFailedDialog.value,
        title = "Something went wrong",
        description = "Looks like an error has occured. Please try again.",
        positiveText = "OK",
        onClickPositive = { isFailedDialog.value = false },
        positiveTextColor = gold,
    )
}

//META: For capturing photo
//For launching camera
private fun launchCamera(
    context: Context,
    viewModel: ReceiptSubmitViewModel,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    isImageLoaded: MutableState<Boolean>
) {
    // Reset first so that a cancelled or failed capture cannot leave an earlier true value in
    // place.
    isImageLoaded.value = false // Reset the load state
    // A fresh Uri is created for each capture, and TakePicture writes the photo to it.
    val imageUri = ComposeFileProvider.getImageUri(context)
    // Stored before launching, so the result callback and submitReceipt find the Uri in the view
    // model.
    viewModel.imageUri.value = imageUri
    takePictureLauncher.launch(imageUri)
}

// Function to request camera permission
fun requestCameraPermission(
    context: Context,
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    viewModel: ReceiptSubmitViewModel,
    takePictureLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    isImageLoaded: MutableState<Boolean>
){
    // If the permission is already held, the camera opens directly. Otherwise the request
    // launcher's callback opens it after a grant.
    if (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    ){
        // Permission is already granted, you can now use the camera.
        launchCamera(context, viewModel, takePictureLauncher, isImageLoaded)
    } else{
        launcher.launch(Manifest.permission.CAMERA)
    }
}

// Opens the document picker for images
fun requestGalleryPermission(
    launcher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) {
    // OpenDocument filtered to any image MIME type; no runtime permission is requested on this
    // path.
    launcher.launch(arrayOf("image/*"))
}

//META: For launching bottom sheet
//For launching bottom sheet menu
fun launchImageSourceDialog(
    scope: CoroutineScope,
    sheetState: ModalBottomSheetState
) {
    // hide and show are suspending animations, so the toggle runs in the given scope; tapping
    // while the sheet is visible closes it.
    scope.launch {
        if (sheetState.isVisible) {
            sheetState.hide()
        } else {
            sheetState.show()
        }
    }
}


/**
 * Called from the Submit action in the navigation bar.
 */
fun submitReceipt(
    viewModel: ReceiptSubmitViewModel,
    imageUri: State<Uri?>,
    isSuccessDialog: MutableState<Boolean>,
    isFailedDialog: MutableState<Boolean>
) {
    // Only the Uri is checked, not isImageLoaded, so a Uri left by a failed capture still lets the
    // submission go ahead. With no Uri, nothing happens.
    if (imageUri.value != null) {
        // Set before the call so the navigation bar shows loading until the callback runs.
        viewModel.isLoading.value = true
        viewModel.submitReceipt {
            // Loading is cleared before branching, so it ends for every outcome, including ones
            // that show no dialog.
            viewModel.isLoading.value = false
            when (it) {
                is Outcome.Success -> {
                    // The submission is logged to analytics only on success.
                    Analytics.logReceiptSubmitted()
                    isSuccessDialog.value = true
                }

                is Outcome.Failure -> {
                    isFailedDialog.value = true
                }

                else -> {
                    //do nothing
                }
            }
        }
    }
}
