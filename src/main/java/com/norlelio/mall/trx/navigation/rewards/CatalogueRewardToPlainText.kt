package com.norlelio.mall.trx.navigation.rewards

import android.net.Uri
import androidx.navigation.NavController
import com.norlelio.mall.trx.navigation.Destination
import com.norlelio.mall.trx.navigation.general.PlainText
import java.util.Base64

internal class CatalogueRewardToPlainText(
    private val navController: NavController,
    private val root: Destination
): (String, String) -> Unit {
    override fun invoke(title: String, content: String) {
        // plainText decodes both arguments from Base64. Base64 may contain "/", so each value is
        // also Uri-encoded, and the placeholders are filled by name, whatever their order.
        val encode = { text: String -> Uri.encode(Base64.getEncoder().encodeToString(text.toByteArray())) }
        navController.navigate(
            "${root.route}/${PlainText.routeWithArgs}"
                .replace("{${PlainText.screenTitleArg}}", encode(title))
                .replace("{${PlainText.contentArg}}", encode(content))
        )
    }
}
