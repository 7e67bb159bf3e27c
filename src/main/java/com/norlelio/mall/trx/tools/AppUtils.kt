/*
 * Holds app-wide helpers: a push-token refresh that stores the new token and, for a logged-in
 * user, repeats the CRM login before running a callback; toast, share and device-id helpers; a
 * Compose keyboard-visibility state; and file helpers in which Uri.toFile copies content URIs into
 * a fresh temp JPEG made by createImageFile. Several helpers read App.context, so the application
 * context must exist before they are called. The country list is built from the JVM's available
 * locales and sorted by display name.
 */
package com.norlelio.mall.trx.tools

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.content.ContextCompat
import androidx.core.net.toFile as fileUriToFile

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.norlelio.mall.trx.App
import com.norlelio.mall.trx.manager_crm.api.CRMLoginAPI
import com.norlelio.mall.trx.manager_internal.Country
import com.norlelio.mall.trx.models.Outcome
import com.norlelio.mall.trx.services.DataRepository
import com.norlelio.mall.trx.services.SharedPreferences
import com.norlelio.snapshot.SnapshotManager

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The callback runs only after a successful token fetch. When logged in, it also needs a refresh
 * token and an answer from the login request. A failed fetch returns without calling it.
 */
fun refreshFirebaseToken(callback: () -> Unit){
    FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
        if (!task.isSuccessful) {
            Log.d(
                "FirebaseMessaging",
                "Fetching FCM registration token failed",
                task.exception
            )
            return@addOnCompleteListener
        }
        // Get new FCM registration token
        val token = task.result
        Log.d("FirebaseMessaging", "GetInstanceId Ok")
        DataRepository.pushToken.value = token
        SharedPreferences.setPushToken(token)
        if (SharedPreferences.isLoggedIn() == true){
            DataRepository.refreshToken.value?.let { refreshToken ->
                CRMLoginAPI.request(refreshToken, { _: Outcome, _: Boolean ->
                    SnapshotManager.logPushToken(DataRepository.accessToken.value ?: "", token)
                    SnapshotManager.logRefreshToken(DataRepository.accessToken.value ?: "", token)
                    callback();
                })
            }
        }else {
            callback();
        }
    }
}
////////////////////////////////////////////////////////////////////////////////////////////////////

fun showSimpleToast(message: String?, length: Int = Toast.LENGTH_SHORT){
    // A null message shows the fallback text "Error" rather than an empty toast.
    val toast =Toast.makeText(App.context, message ?: "Error", length)
    toast.show()
}

////////////////////////////////////////////////////////////////////////////////////////////////////
fun getNetworkCountryIso(): String {
    // networkCountryIso is a top-level val, so this returns the value DataRepository held when the
    // file's properties were initialized, or "MY" if that was null; later changes are not seen.
    return networkCountryIso
}

@Composable
fun keyboardAsState(): State<Keyboard> {
    val keyboardState = remember { mutableStateOf(Keyboard.Closed) }

    val view = LocalView.current
    // Keyed on view so the listener is registered again if the view changes, and onDispose removes
    // it so it does not outlive the composition.
    DisposableEffect(view) {
        val onGlobalListener = ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            // The keyboard counts as open when the strip below the visible frame is more than 15%
            // of the root height. With height 2000 and rect.bottom 1600, the gap of 400 exceeds
            // 300, giving Opened. With bottom 1900, the gap is 100, giving Closed.
            val screenHeight = view.rootView.height

            // Magic number that tell us this is opened keyboard
            keyboardState.value = if (screenHeight - rect.bottom > screenHeight * 0.15 ) {
                Keyboard.Opened
            } else {
                Keyboard.Closed
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(onGlobalListener)

        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalListener)
        }
    }

    return keyboardState
}

/**
 * Returns null and shows a toast if creation throws. When no external pictures directory comes
 * back, createTempFile gets a null directory and uses the default temp directory. createTempFile
 * also adds its own random part after the timestamp prefix.
 */
fun createImageFile(): File? {
    var image: File? = null
    // Create an image file name
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    val imageFileName = "JPEG_" + timeStamp + "_"
    val storageDir = ContextCompat.getExternalFilesDirs(App.context, Environment.DIRECTORY_PICTURES)

    try {
        image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            if (storageDir.isNotEmpty())storageDir[0] else null   /* directory */
        )
    }catch (e: Throwable) {
        showSimpleToast("Failed to create image file")
    }
    return image
}

/**
 * File URIs are converted directly, content URIs are copied into a new file, and any other scheme
 * throws.
 */
fun Uri.toFile(): File?{
    when (scheme) {
        ContentResolver.SCHEME_FILE -> return this.fileUriToFile()
        ContentResolver.SCHEME_CONTENT -> {
            // Copy the content into a new image file
            val contentResolver = App.context.getContentResolver()
            val input = contentResolver.openInputStream(this)
            val output = createImageFile()

            // If the stream can't be opened, the new empty file (or null) is returned. If no file
            // could be made, the opened stream is closed and null is returned.
            if(input == null || output == null){
                input?.close()
                return output
            }

            input.use {
                FileOutputStream(output).use { outputStream ->
                    val buffers = ByteArray(4 * 1024) // or other buffer size
                    var read: Int
                    // read returns -1 at end of stream, which ends the loop, and each pass writes
                    // only the bytes actually read.
                    while ((input.read(buffers).also { read = it }) >= 0) {
                        outputStream.write(buffers, 0, read)

                    }
                    outputStream.flush()
                }
            }

            return output
        }
        else ->
            throw Throwable("Uri lacks 'file' or 'content' scheme: $this")
    }
}
////////////////////////////////////////////////////////////////////////////////////////////////////

fun getAllCountriesFromOS(): List<Country>{
    val locales = Locale.getAvailableLocales()
    var countries: MutableList<Country> = mutableListOf()
    for (countryLocale in locales) {
        val countryName: String = countryLocale.getDisplayCountry()
        var countryObj= Country(countryName.lowercase(), countryName)
        // Locales with no country give an empty display name and are skipped, as are countries
        // already in the list.
        val has:Boolean = countryObj.name.trim { it <= ' ' }.length > 0
        if(has && (!countries.contains(countryObj)))countries.add(countryObj)
    }
    if(countries.size > 1){
        countries.sortBy { value -> value.name }

    }
    return countries.toList()
}
/**
 * With a resId, the image is saved to the cache and its URI is set as data and clip data with read
 * permission, so the receiving app can open it.
 */
fun launchSimpleShareIntent(context: Context, text:String, title:String?=null, resId: Int ?= null) {
    val sendIntent: Intent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_TEXT, text)
        putExtra(Intent.EXTRA_TITLE, title)
        if(resId != null){
            val bitmap = getBitmapFromImage(context, resId)
            val c = Cache()
            val uri = c.saveToCacheAndGetUri(bitmap,"");
            data = uri
            setClipData(ClipData.newRawUri(title, uri))
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
    }

    // A null chooser title leaves the system's default heading.
    val shareIntent = Intent.createChooser(sendIntent, null)
    context.startActivity(shareIntent)
}
//////////////////////////////////////////////////////////////////////////////////////////////////
private val isDebug = false;
fun isDebug():Boolean{return isDebug}
/**
 * Without this name the getter would compile to getNetworkCountryIso, clashing with the function
 * of that name on the JVM.
 */
@get:JvmName("networkCountryIsoValue")
val networkCountryIso: String = DataRepository.networkCountryIso.value?:"MY"
/**
 * The lint suppression covers reading the ANDROID_ID hardware identifier.
 */
@SuppressLint("HardwareIds")
fun getAndroidDeviceId():String{
    return Settings.Secure.getString(App.context.contentResolver,
        Settings.Secure.ANDROID_ID)
}
