/*
 * Shows one service's screen: the top bar carries the service's title, a button asks the shared
 * map instance to show and select services by the service's code, and a scrolling list offers
 * related services. The view model is built from the navigation args and exposes two LiveData
 * values. Both are observed as Compose state, so the screen recomposes when either changes.
 * Tapping a row selects that entry's point of interest on the map by its id.
 */
package com.norlelio.mall.trx.directory

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.amap.AMapViewInstance
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.manager_mall.Service
import com.norlelio.mall.trx.navigation.directory.ServiceSelection
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton2
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.typography

private const val TAG = "ServiceSelectionScreen"

@Composable
fun ServiceSelectionScreen(
    args: ServiceSelection.ServiceSelectionArgs,
    onClickBack: () -> Unit
) {
    // The enclosing method of the anonymous object is this composable, so its reflected name, or
    // null if none is found, is sent as the screen name.
    val currentClass = object {}.javaClass.enclosingMethod
    Analytics.trackScreenView(currentClass?.name)

    // viewModel returns the same instance for the same owner across recompositions, so the factory
    // and its args only matter when the instance is first created.
    val vm: ServiceSelectionViewModel = viewModel(factory = ServiceSelectionFactory(args))
    val service = vm.getService().observeAsState()
    val services = vm.getServices().observeAsState()
    // Until the list has a value, null becomes an empty list and the LazyColumn shows no rows.
    val serviceLists = services.value?.toMutableList() ?: mutableListOf()
    Log.v(TAG, "servicess: ${services.value}")
    // The title falls back to "---" while the service value is still null.
    Scaffold(
        topBar = { NavigationBar(service.value?.title ?: "---", onClickBack) },
        containerColor = darkThemeBG,
        content = { padding ->
            Column(
                modifier = Modifier
                    .padding(top = padding.calculateTopPadding())
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                // The click does nothing while the service is null or while getInstance returns
                // null; otherwise it passes the service's code with the flag set to true.
                PrimaryButton2(label = "GO TO NEAREST", onClick = {
                    service.value?.let {
                        AMapViewInstance.getInstance()?.showAndSelectServicesByCode(it.code, true)
                    }
                })
                Spacer(modifier = Modifier.height(defaultDimensions.medium))
                Text("or, select from the list below")
                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                HorizontalDivider(modifier = Modifier.padding(horizontal = defaultDimensions.medium))

                Spacer(modifier = Modifier.height(defaultDimensions.medium))

                LazyColumn {
                    // The index is ignored, and this lambda's service parameter shadows the outer
                    // state of the same name.
                    itemsIndexed(serviceLists) { _, service ->
                        ServiceField(service)
                    }
                }
            }
        },
    )
}


/**
 * Draws one tappable list row for a service: its title on the left, and its floor number and a
 * chevron on the right.
 */
@Composable
fun ServiceField(
    service: Service
) {
    // Padding comes after clickable, so the whole padded row reacts to taps; the vertical padding
    // is small plus extraSmall.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = {
                AMapViewInstance.getInstance()?.showAndSelectPoi(service.id)
            })
            .padding(horizontal = defaultDimensions.medium, vertical = defaultDimensions.small + defaultDimensions.extraSmall),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // SpaceBetween pushes the title and the floor group to opposite edges, and each text is
        // cut to one line.
        Text(service.title ?: "---", style = typography.body1, maxLines = 1)
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A single "-" is shown when getFloorNumber returns null.
            Text(service.getFloorNumber() ?: "-", style = typography.body2, maxLines = 1)
            Spacer(modifier = Modifier.width(defaultDimensions.extraSmall))
            Image(
                contentDescription = "Chevron Right",
                painter = painterResource(R.drawable.ic_right_chevron)
            )
        }
    }
}
