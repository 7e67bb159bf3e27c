/*
 * Marks the path as animating in the shared repository, then tells the web map to start the path
 * animation when a web view is present.
 */
package com.norlelio.mall.trx.directory

import com.norlelio.mall.trx.services.DataRepository

object StartPathAnimation : () -> Unit {
    override fun invoke() {
        DataRepository.startAnimating.value = true
        DataRepository.webview.value?.evaluateJavascript("javascript:window.amapi.startPathAnimation()") {}
    }
}
