/*
 * Clears the shared animating flag, then tells the web map to stop the path animation when a web
 * view is present.
 */
package com.norlelio.mall.trx.directory

import com.norlelio.mall.trx.services.DataRepository

object StopPathAnimation :  () -> Unit {
    override fun invoke() {
        DataRepository.startAnimating.value = false
        DataRepository.webview.value?.evaluateJavascript("javascript:window.amapi.stopPathAnimation()") {}
    }
}
