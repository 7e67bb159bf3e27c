package com.norlelio.mall.trx.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavDestination.Companion.hierarchy
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties

val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()

// Builds a route suffix of the form "/{prop1}/{prop2}..." from the declared properties of the class.
fun <T : Any> generateParams(dataClass: KClass<T>): String {
    var params = ""
    // Only properties declared in the class itself are included, not inherited ones.
    dataClass.declaredMemberProperties.forEach { property ->
        params += "/{${property.name}}"
    }
    return params
}

@Composable
fun currentScreenAsState(controller: NavController): State<Destination> {
    // Home stays selected until the first destination change arrives; unmatched destinations keep
    // the previous tab.
    val selectedItem = remember { mutableStateOf<Destination>(Home) }

    DisposableEffect(controller) {
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            when {
                // The first matching tab wins, and hierarchy includes parent graphs, so a
                // destination nested under a tab's graph still selects that tab.
                destination.hierarchy.any { it.route == Home.route } -> {
                    selectedItem.value = Home
                }

                destination.hierarchy.any { it.route == Directory.route } -> {
                    selectedItem.value = Directory
                }

                destination.hierarchy.any { it.route == Rewards.route } -> {
                    selectedItem.value = Rewards
                }

                destination.hierarchy.any { it.route == Concierge.route } -> {
                    selectedItem.value = Concierge
                }

                destination.hierarchy.any { it.route == Account.route } -> {
                    selectedItem.value = Account
                }
            }
        }

        controller.addOnDestinationChangedListener(listener)

        // Removes the listener when leaving composition or when the controller changes, so old
        // controllers stop updating this state.
        onDispose {
            controller.removeOnDestinationChangedListener(listener)
        }
    }

    return selectedItem
}

// Rebuilds the route by replacing its "{param}" placeholders with the argument values of the back stack entry.
fun getRouteWithParams(
    preLoginRoute: String?,
    preLoginRouteIndex: Int,
    backQueue: List<NavBackStackEntry>
): String? {
    // Only whole segments that are a single "{name}" placeholder match, since matches() needs the
    // entire segment.
    val paramRegex = Regex("\\{.*\\}")
    val params = preLoginRoute?.split("/")?.filter {
        it.matches(paramRegex)
    }?.map {
        it.replace("{", "").replace("}", "")
    }

    // preLoginRouteIndex must be a valid index into backQueue, or this throws.
    val arguments = backQueue[preLoginRouteIndex].arguments

    // Puts each argument value in the place of its placeholder, so "detail/{id}" with id "5"
    // becomes "detail/5" and any other segments stay where they are.
    var routeWithParams = preLoginRoute

    params?.forEach {
        val value = arguments?.getString(it)

        routeWithParams = routeWithParams?.replace("{$it}", value.toString())
    }
    return routeWithParams
}

fun navigateUpWithParams(
    preLoginRoute: String?,
    routeWithParams: String?,
    navController: NavController
) {
    // Verify preLoginRoute object and routeWithParams is not null or empty and the two values are not same.
    // If either of these values are not satisfied, navigate user to the last step in the back stack.
    // Else navigate to routeWithParams, popping up to and including preLoginRoute.
    if (!preLoginRoute.isNullOrEmpty() && !routeWithParams.isNullOrEmpty() && preLoginRoute != routeWithParams) {
        navController.navigate(routeWithParams) {
            popUpTo(preLoginRoute) {
                inclusive = true
            }
        }
    } else {
        navController.navigateUp()
    }
}
