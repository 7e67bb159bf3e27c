/*
 * Builds a no-argument click callback that always reports one fixed alphabet.
 */
package com.norlelio.mall.trx.directory

fun AlphabetClickHandler(onClickAlphabet: (alphabet: String) -> Unit, alphabet: String): () -> Unit = {
    onClickAlphabet(alphabet)
}
