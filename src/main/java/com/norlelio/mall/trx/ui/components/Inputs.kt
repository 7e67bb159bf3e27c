/*
 * Provides three Compose input fields built on BasicTextField that share one look: an optional
 * label, a bordered box whose background follows the enabled flag, a placeholder drawn only while
 * the text is empty, a gold cursor and an error line below when isError is set. Each field
 * forwards edits straight to the caller's onValueChange, so the caller owns the value and must
 * feed the updated value back in for typing to show. The Done keyboard action hides the soft
 * keyboard and clears focus in all three. The phone field falls back to an example mobile number
 * for the network country as its placeholder, the text field can grow into a fixed-height text
 * area, and the password field keeps its own show or hide state. Preview functions at the end
 * render sample filled and empty states.
 */
package com.norlelio.mall.trx.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesLightGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography

/**
 * Phone number field whose value is a TextFieldValue passed through unchanged, so the caller's
 * selection and cursor reach the field; when no placeholder is given, an RFC 3966 formatted
 * example mobile number for the network country is shown instead.
 */
@Composable
fun CustomPhoneInput(
    label: String = "",
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit = {},
    placeholder: String? = null,
    isEnabled: Boolean = true,
    isError: Boolean =  false,
    errorMessage: String =  "",
    keyboardType: KeyboardType = KeyboardType.Phone,
    focusRequester: FocusRequester = FocusRequester(),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    imeAction: ImeAction = ImeAction.Done,
) {
    // The keyboard controller can be null, which is why onDone calls hide through a safe call.
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // Example mobile number of the network country, shown when no placeholder is given
    val exampleNumber = PhoneNumberUtil.getInstance()
        .getExampleNumberForType(getNetworkCountryIso(), PhoneNumberUtil.PhoneNumberType.MOBILE)
    // Computed on every composition of this field, whether or not a placeholder is supplied,
    // because it is only chosen later inside the decoration box.
    val formattedExample = exampleNumber.formatNumberRFC3966()

    Column(modifier = Modifier.fillMaxWidth()) {
        // singleLine is false but maxLines is 1, so the field is limited to one visible line while
        // still using the caller's imeAction.
        BasicTextField(
            value = value,
            onValueChange = { onValueChange(it) },
            modifier = Modifier.focusRequester(focusRequester),
            enabled = isEnabled,
            readOnly = false,
            textStyle = typography.body1.copy(
                color =  if (isEnabled) greyTonesWhite else greyTonesDarkGrey,
                background = if (isEnabled) darkThemeBG else darkThemeTile
            ),
            keyboardOptions = KeyboardOptions.Default.copy(
                capitalization = capitalization,
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    keyboard?.hide()
                    focusManager.clearFocus()
                },
            ),
            singleLine = false,
            maxLines = 1,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(gold),
            decorationBox = @Composable { innerTextField ->
                Column {
                    // An empty label skips both the label text and the spacer after it, so the
                    // bordered box starts at the top.
                    if (label != "" ) {
                        Text(
                            text =  label,
                            color = greyTonesWhite,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.small))
                    }

                    // The outer box draws the rounded background and the 1dp border; the inner box
                    // adds an inset of small plus extraSmall on every side.
                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isEnabled) darkThemeBG else darkThemeTile, shapes.small)
                        .border(width = 1.dp, color = greyTonesDarkGrey, shape = shapes.small)
                    ) {
                        Box(
                            Modifier.fillMaxWidth()
                                .padding(
                                    horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                                    vertical = defaultDimensions.small + defaultDimensions.extraSmall
                                )
                                .background(if (isEnabled) darkThemeBG else darkThemeTile, shapes.small),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // The placeholder and the inner text field share one Box, so the
                            // placeholder sits at the same start position as the text and goes
                            // away with the first typed character.
                            if (value.text.isEmpty()) {
                                Text(
                                    text = placeholder ?:  formattedExample,
                                    color = greyTonesDarkGrey,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                            // The 3dp vertical padding gives the text field extra height around
                            // the line of text.
                            Box(
                                Modifier.padding(horizontal = 0.dp, vertical = 3.dp)
                            ) {
                                innerTextField()
                            }
                        }
                    }
                }
            }
        )

        //ERROR
        if (isError) {
            // The error text appears only while isError is true; an empty errorMessage still adds
            // the spacer and an empty line.
            Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
            Text(text = errorMessage, color = greyTonesWhite, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * General text field whose BasicTextField receives only value.text as a String; the selection in
 * value is not applied, and each edit is reported as a new TextFieldValue holding just the new
 * text with a default selection. The caller's modifier goes on the BasicTextField together with
 * the focus requester, while the outer Column always fills the width.
 */
@Composable
fun CustomTextInput(
    modifier: Modifier =  Modifier,
    label: String? = null,
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit = {},
    placeholder: String? = null,
    maxLines: Int  =  1,
    textMaxLines: Int = 2,
    isEnabled: Boolean = true,
    isError: Boolean = false,
    errorMessage:  String = "",
    isTextArea: Boolean = false,
    imeAction: ImeAction = ImeAction.Done,
    keyboardType: KeyboardType = KeyboardType.Text,
    focusRequester: FocusRequester = FocusRequester(),
    visualTransformation: VisualTransformation = VisualTransformation.None,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None
) {
    // Only the string is used from here on, which is why the String overload of BasicTextField is
    // called below.
    val text = value.text

    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    // A separate modifier from the caller's one, so the error line below always spans the full
    // width, whatever the caller passes.
    val textModifier =  Modifier.fillMaxWidth()
    Column(modifier = textModifier) {
        BasicTextField(
            value = text,
            onValueChange = {
                onValueChange(TextFieldValue(it))
            },
            modifier = modifier.focusRequester(focusRequester),
            enabled = isEnabled,
            readOnly = false,
            textStyle = typography.body1.copy(
                color = if (isEnabled) greyTonesLightGrey else greyTonesDarkGrey,
                background = if (isEnabled) darkThemeBG else darkThemeTile
            ),
            keyboardOptions = KeyboardOptions.Default.copy(
                capitalization = capitalization,
                keyboardType = keyboardType,
                imeAction = imeAction
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                   keyboard?.hide()
                    focusManager.clearFocus()
                },
            ),
            singleLine = false,
            maxLines = maxLines,
            visualTransformation = visualTransformation,
            cursorBrush = SolidColor(gold),
            decorationBox = @Composable { innerTextField ->
                Column {
                    // Both null and empty labels are skipped; textMaxLines caps the label, the
                    // placeholder and the error message alike, two lines by default.
                    if (!label.isNullOrEmpty() ) {
                        Text(
                            text =  label,
                            maxLines =  textMaxLines,
                            color = greyTonesWhite,
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(modifier = Modifier.height(defaultDimensions.small))
                    }

                    Box(modifier = Modifier
                        .fillMaxWidth()
                        .background(if (isEnabled) darkThemeBG else darkThemeTile, shapes.small)
                        .border(width = 1.dp, color = greyTonesDarkGrey, shape = shapes.small)
                    ) {
                        // In text area mode the inner box is fixed at 221dp high and content
                        // aligns to the top start, so the placeholder and the first line begin at
                        // the top rather than the vertical centre.
                        Box(
                            Modifier.fillMaxWidth()
                                .then(
                                    if (isTextArea) Modifier.height(221.dp) else Modifier
                                )
                                .padding(
                                    horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                                    vertical = defaultDimensions.small + defaultDimensions.extraSmall
                                )
                                .background(if (isEnabled) darkThemeBG else darkThemeTile, shapes.small),
                            contentAlignment = if (isTextArea) Alignment.TopStart else Alignment.CenterStart
                        ) {
                            // With no placeholder an empty Text is still laid out, taking one line
                            // of height.
                            if (value.text.isEmpty()) {
                                Text(
                                    text =  placeholder ?: "",
                                    maxLines =  textMaxLines,
                                    color = greyTonesDarkGrey,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }
                            // Same 3dp vertical padding as the phone field, so the two kinds of
                            // field line up when placed together.
                            Box(
                                Modifier.padding(horizontal = 0.dp, vertical = 3.dp)
                            ) {
                                innerTextField()
                            }
                        }
                    }
                }
            }
        )

        //ERROR
        if (isError) {
            // Unlike the phone field, the error uses the small spacer and is capped at
            // textMaxLines lines.
            Column {
                Spacer(modifier = Modifier.height(defaultDimensions.small))
                Text(text = errorMessage, maxLines = textMaxLines, color = greyTonesWhite, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Password field working on a plain String, with a trailing eye icon that switches between masked
 * and plain display; the label is always drawn, even when empty, and the placeholder has no
 * default.
 */
@Composable
fun CustomPasswordInput(
    label: String = "First Name",
    value: String,
    onValueChange: (String) -> Unit = {},
    placeholder: String,
    isEnabled: Boolean = true,
    isError: Boolean =  false,
    errorMessage: String =  "",
    imeAction: ImeAction = ImeAction.Done,
    keyboardType: KeyboardType = KeyboardType.Password,
    focusRequester: FocusRequester = FocusRequester(),
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None
) {

    // Keyboard and focus handles used by the onDone action, as in the other fields.
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Visibility lives in remembered local state, so it starts masked each time the field enters
    // the composition and survives recompositions after that.
    var passwordVisibility by remember { mutableStateOf(false) }
    // While hidden, every character is drawn as a mask symbol; for example the value 4343 shows as
    // four masked characters, while onValueChange still receives the real text.
    val  visualTransformation =  if (!passwordVisibility) PasswordVisualTransformation() else VisualTransformation.None

    // isEnabled is passed as the enabled flag and also sets the colours.
    BasicTextField(
        value = value,
        onValueChange = { onValueChange(it) },
        modifier = Modifier.focusRequester(focusRequester),
        enabled = isEnabled,
        readOnly = false,
        textStyle = typography.body1.copy(
            color =  if (isEnabled) greyTonesWhite else greyTonesDarkGrey,
            background = if (isEnabled) darkThemeBG else darkThemeTile
        ),
        keyboardOptions = KeyboardOptions.Default.copy(
            capitalization = capitalization,
            keyboardType = keyboardType,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboard?.hide()
                focusManager.clearFocus()
            },
        ),
        singleLine = false,
        maxLines = 1,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(gold),
        decorationBox = @Composable { innerTextField ->
            Column {
                // No empty check here, so an empty label still leaves a blank line and the spacer
                // above the box.
                Text(
                    text =  label,
                    color = greyTonesWhite,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(defaultDimensions.small))

                Box(modifier = Modifier
                    .fillMaxWidth()
                    .background(if (isEnabled) darkThemeBG else darkThemeTile, shapes.small)
                    .border(width = 1.dp, color = greyTonesDarkGrey, shape = shapes.small)
                ) {
                    // The vertical inset divides extraSmall by 1.3, so it is a little smaller than
                    // the horizontal inset; for example an extraSmall of 4dp would add about 3.1dp
                    // instead of 4dp.
                    Box(
                        Modifier.fillMaxWidth()
                            .padding(
                                horizontal = defaultDimensions.small + defaultDimensions.extraSmall,
                                vertical = defaultDimensions.small + defaultDimensions.extraSmall/1.3f
                            )
                            .background(if (isEnabled) darkThemeBG else darkThemeTile, shapes.small),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // SpaceBetween pushes the text to the start and the eye icon to the end of
                        // the row.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The placeholder Text here fills the max width, and the inner field
                            // is laid over it in the same Box.
                            Box(
                                contentAlignment = Alignment.CenterStart
                            ) {
                                // Compares against an empty string, so the placeholder shows only
                                // while nothing has been typed.
                                if (value == "") {
                                    Text(
                                        text =  placeholder,
                                        color = greyTonesDarkGrey,
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                                // Uses 4dp of vertical padding, one more than the other two fields
                                // use.
                                Box(
                                    Modifier.padding(horizontal = 0.dp, vertical = 4.dp)
                                ) {
                                    innerTextField()
                                }
                            }

                            // The icon shows the open eye while the password is visible and the
                            // crossed eye while it is masked.
                            Icon(
                                imageVector = if (passwordVisibility) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
                                contentDescription = "",
                                modifier = Modifier
                                    .size(20.dp)
                                    .clickable {
                                        // Flipping the state recomposes the field, which picks the
                                        // other visual transformation and icon.
                                        passwordVisibility = !passwordVisibility
                                    },
                                tint = greyTonesDarkGrey
                            )
                        }
                    }
                }
            }
        }
    )

    //ERROR
    if (isError) {
        // Neither this error block nor the field above is wrapped in a Column in this composable,
        // so how the two are arranged depends on the caller's layout; the error text here uses the
        // light grey colour rather than white.
        Column {
            Spacer(modifier = Modifier.height(defaultDimensions.small))
            Text(text = errorMessage,color = greyTonesLightGrey, modifier = Modifier.fillMaxWidth())
        }
    }
}


//------- ------- ----- INPUT ELEMENTS ------- ------- -----//
@Preview
@Composable
fun CustomTextInputPreview() {
    // Filled state; the selection index 7 equals the length of the seven-letter text, though only
    // the text reaches the field.
    CustomTextInput(
        label = "First Name",
        value = TextFieldValue(text = "Marlowe", selection = TextRange(7)),
        placeholder = "Enter your name",
    )
}

@Preview
@Composable
fun CustomTextInput2Preview() {
    // Empty text area, showing the placeholder at the top of the 221dp box.
    CustomTextInput(
        label = "First Name",
        value = TextFieldValue(text = "", selection = TextRange(0)),
        placeholder = "Enter your name",
        isTextArea = true
    )
}

@Preview
@Composable
fun CustomPasswordInputPreview() {
    // A non-empty value with visibility off by default, so the preview shows the masked characters
    // and the crossed eye icon.
    CustomPasswordInput(
        label = "Password",
        value = "4343",
        placeholder = "Enter your password",
    )
}

@Preview
@Composable
fun CustomPassword2InputPreview() {
    // Empty value, so the placeholder shows next to the eye icon.
    CustomPasswordInput(
        label = "Password",
        value = "",
        placeholder = "Enter your password",
    )
}
