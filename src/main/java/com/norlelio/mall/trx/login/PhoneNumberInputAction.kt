package com.norlelio.mall.trx.login

import androidx.compose.ui.text.input.TextFieldValue

import com.norlelio.mall.trx.tools.formatNumberE164
import com.norlelio.mall.trx.tools.formatNumberRFC3966
import com.norlelio.mall.trx.tools.getNetworkCountryIso
import com.norlelio.mall.trx.tools.phoneNumber

///////////////////////////////////////////////////////////////////////////////
// Phone Number
///////////////////////////////////////////////////////////////////////////////
class PhoneNumberInputAction(
  private val viewModel: LoginRegisterViewModel
):(TextFieldValue)->Unit{
  override fun invoke(text: TextFieldValue) {
    with(viewModel){
      // Raw text is stored first, so unparseable input still shows as typed and clears
      // phoneNumber.
      formattedPhoneNumber.value = text.text
      // A null result leaves the text set above.
      val phoneNumber = text.text.phoneNumber(getNetworkCountryIso())
      if (phoneNumber == null) this.phoneNumber.value = ""
      phoneNumber?.let {
        // On success, stored as E.164 and shown as RFC 3966.
        this.phoneNumber.value = it.formatNumberE164()
        formattedPhoneNumber.value = it.formatNumberRFC3966()
      }
      checkEnableComplete()
    }
  }
}
