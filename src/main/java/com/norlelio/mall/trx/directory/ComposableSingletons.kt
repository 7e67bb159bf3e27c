/*
 * Keeps ready-made composable lambdas that each draw one icon from a drawable resource, tinted
 * white or gold, grouped into nested objects by the screen that uses them.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite

// Not named ComposableSingletons: the Compose compiler generates classes of that name for this
// package's files, and the JVM names would clash.
internal object DirectoryComposableSingletons {
  internal object DirectoryMapScreenKt {
    lateinit var lambda1: @Composable() () -> Unit

    lateinit var lambda2: @Composable() () -> Unit

    /**
     * The object's first access runs this block once, so the lateinit fields are set before any
     * caller reads them and each lambda instance is reused afterward.
     */
    init {
      lambda1 = {
        Icon(painter = painterResource(R.drawable.ic_stop), contentDescription = "Stop", tint =
            greyTonesWhite)
      }
      lambda2 = {
        Icon(painter = painterResource(R.drawable.ic_start), contentDescription = "Start", tint =
            greyTonesWhite)
      }
    }
  }

  internal object SearchTextFieldKt {
    lateinit var lambda1: @Composable() () -> Unit

    init {
      lambda1 = {
        Icon(painter = painterResource(R.drawable.ic_search), contentDescription = "Search icon",
            tint = gold)
      }
    }
  }
}
