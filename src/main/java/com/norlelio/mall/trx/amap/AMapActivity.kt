/*
 * Shows a map of shops in a WebView and guides the user from a chosen origin to a chosen target.
 * On destroy, the WebView and its Amap wrapper are stored in the AMapViewInstance holder, and the
 * next create reattaches them, so a loaded map outlives the activity. Intent extras pick a startup
 * action, which runs either at once or after the map reports it has loaded. A search overlay lets
 * the user pick the target or the origin from a list filtered by typed keywords. Each change to
 * locationFrom, locationTo, isElevator or isAnimating is followed by updateUI, which redraws the
 * panel and tells Amap to show, animate or clear a path.
 */
package com.norlelio.mall.trx.amap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.databinding.ActivityMapBinding
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.manager_mall.LocationType
import com.norlelio.mall.trx.tools.getRequestOptions
import com.norlelio.mall.trx.tools.launchSimpleShareIntent

class AMapActivity
  : ComponentActivity() {

    // Shared by both pickers; its item click listener is replaced by whichever picker opened last,
    // so a tap sets either the origin or the target.
    private val adapter = ShopRecyclerAdapter()
    // Holds the search state (keywords, originalShops, filteredShops, animation duration), while
    // viewModel below is used for shop lookups.
    private val model: AmapViewModel by viewModels()
    internal lateinit var binding: ActivityMapBinding
    private lateinit var amap: Amap
    private lateinit var viewModel: AmapViewModel
    private var locationFrom: Location? = null
    // Route type passed to showPath; false means escalator.
    private var isElevator = false
    // True while the path animation should run; updateUI starts the animation only when this is
    // set and both ends have a geoId.
    private var isAnimating = false
    internal var locationTo: Location? = null
    // Set only by a selectServiceByCode action flagged isNearest; when present, updateUI selects
    // its code on the map and hides the lot number.
    internal var locationNearest: Location? = null
    private lateinit var amapViewInstance: AMapViewInstance
    private var web: WebView? = null

    private var selectedRouteTypeColor: Drawable? = null
    private var unSelectedRouteTypeColor: Drawable? = null
    private var playIcon: Drawable? = null
    private var stopIcon: Drawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectedRouteTypeColor = AppCompatResources.getDrawable(
          this@AMapActivity,
          R.drawable.selected_route_type
        )
        unSelectedRouteTypeColor = AppCompatResources.getDrawable(
          this@AMapActivity,
          R.drawable.unselected_route_type
        )
        playIcon = AppCompatResources.getDrawable(
          this@AMapActivity,
          R.drawable.ic_start
        )
        stopIcon = AppCompatResources.getDrawable(
          this@AMapActivity,
          R.drawable.ic_stop
        )
        // Pads the decor view by the bottom system gesture inset and consumes the insets, so no
        // child view receives them.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemGestures())
            view.setPadding(0, 0, 0, insets.bottom)
            WindowInsetsCompat.CONSUMED
        }

        // The holder must already exist; the !! throws if getInstance returns null.
        amapViewInstance = AMapViewInstance.getInstance()!!

        binding = ActivityMapBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this@AMapActivity)[AmapViewModel::class.java]

        // The map WebView is cached and reused across activity instances
        if (amapViewInstance.webView == null) {
            web = WebView(this@AMapActivity).apply {
                setBackgroundColor(com.norlelio.mall.trx.tools.getColor(R.color.darkThemeBG))
            }
            amap = Amap(this@AMapActivity, web)
        } else {
            web = amapViewInstance.webView
            amap = amapViewInstance.amap

            // A View can have only one parent, and addView would throw if the cached WebView were
            // still attached to the previous activity's layout.
            if (web!!.parent != null) (web!!.parent as ViewGroup).removeView(web!!)
        }
        web?.layoutParams = RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT
        )
        binding.llLayout.addView(web)

        // If a different mapUrl is given, the page is loaded and the actions wait for
        // onNativeMapLoaded. If the URL matches the one already loaded, or no mapUrl is given, the
        // actions run right away.
        intent.extras?.let { extras ->
            extras.getString("mapUrl")?.let {
                if (it != amap.lastLoadedUrl)
                    amap.load(it)
                else
                    processActions(extras)
            } ?: return@let processActions(extras)
        }

        model.shortAnimationDuration.value =
          resources.getInteger(android.R.integer.config_shortAnimTime)

        binding.searchScreen.rvShops.adapter = adapter


        // Closing the search screen clears both fields; the clears trigger the text watchers,
        // which reset the keywords and the list.
        binding.searchScreen.ibBack.setOnClickListener {
            animateShowSearchScreen(true)
            hideSoftKeyboard()
            binding.cvSearch.visibility = View.VISIBLE
            binding.searchScreen.etFrom.text.clear()
            binding.searchScreen.etTo.text.clear()
        }
        binding.ibMapClose.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        binding.btnGoNow.setOnClickListener {
            onClickGoNow()
            updateUI()
        }
        // Switching the route type stops any animation, so updateUI redraws the static path with
        // the new type.
        binding.ibEscalator.setOnClickListener {
            isAnimating = false
            isElevator = false
            updateUI()
        }
        binding.ibElevator.setOnClickListener {
            isAnimating = false
            isElevator = true
            updateUI()
        }
        // Dropping the origin makes updateUI fall through to the target-only state, which resets
        // the map and reselects the target.
        binding.btnExit.setOnClickListener {
            locationFrom = null
            isAnimating = false
            updateUI()
        }

        binding.btnStartStop.setOnClickListener {
            isAnimating = !isAnimating
            updateUI()
        }
        binding.cvSearch.setOnClickListener {
            onClickSearch()
        }
        binding.searchScreen.etFrom.addTextChangedListener(object : TextWatcher {
            override
            fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override
            fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Builds the keyword list from the query. For example, "  Cafe  Latte " becomes "cafe
            // latte", splits into ["cafe", "", "latte"], and the take keeps everything up to the
            // last non-empty word. An empty field splits into [""], indexOfLast gives -1 and the
            // take gives an empty list.
            override
            fun afterTextChanged(editable: Editable?) {
                val keywords = ("" + editable.toString().trim().lowercase())
                    .split(Regex(" "))
                if (keywords.isNotEmpty()) {
                    model.keywords.value =
                      keywords.take(keywords.indexOfLast { it.isNotEmpty() } + 1)
                } else {
                    model.keywords.value = listOf()
                }
                updateAdapter()
            }
        })
        binding.searchScreen.etTo.addTextChangedListener(object : TextWatcher {
            override
            fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override
            fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Same keyword parsing as the origin field; both fields write the one shared
            // model.keywords.
            override
            fun afterTextChanged(editable: Editable?) {
                val keywords = ("" + editable.toString().trim().lowercase())
                    .split(Regex(" "))
                if (keywords.isNotEmpty()) {
                    model.keywords.value =
                      keywords.take(keywords.indexOfLast { it.isNotEmpty() } + 1)
                } else {
                    model.keywords.value = listOf()
                }
                updateAdapter()
            }
        })
        // Returning true consumes every touch on the navigation panel, so the touch does not reach
        // views behind it.
        binding.clNavigationDetails.setOnTouchListener { _, _ -> true }
        setContentView(binding.root)
    }

    // Sets the navigation layout first, then branches. If animating and both ends have a geoId, it
    // starts the animation and returns. If both ends have a geoId, it logs the trip, draws the
    // static path and returns. Otherwise it falls through and overwrites the visibilities with the
    // target-only layout. If only the target has a geoId, the map is also reset and a POI is
    // selected.
    internal fun updateUI() {
        binding.tvLocationToTitle.text = locationTo?.titleMap
        binding.tvLocationToLotNumber.text = locationTo?.floorNumberMap
        binding.tvLocationFromTitle.text = "from ${locationFrom?.titleMap}"

        binding.ibElevator.background =
          if (isElevator) selectedRouteTypeColor else unSelectedRouteTypeColor

        binding.ibEscalator.background =
          if (isElevator) unSelectedRouteTypeColor else selectedRouteTypeColor

        binding.btnStartStop.text = if (isAnimating) "STOP" else "START"
        binding.btnStartStop.setCompoundDrawablesRelativeWithIntrinsicBounds(if (isAnimating) stopIcon else playIcon, null, null, null)
        binding.searchScreen.tvTargetShop.text = locationTo?.titleMap
        binding.clNavigationDetails.visibility = View.VISIBLE
        binding.cvSearch.visibility = View.GONE
        binding.tvLocationFromTitle.visibility = View.VISIBLE
        binding.tvLocationToLotNumber.visibility = View.GONE
        binding.btnGoNow.visibility = View.GONE
        binding.btnExit.visibility = View.VISIBLE
        binding.btnStartStop.visibility = View.VISIBLE

        if (isAnimating && locationFrom?.geoId != null && locationTo?.geoId != null) {
            amap.startPathAnimation()
            return
        } else if (locationFrom?.geoId != null && locationTo?.geoId != null) {
            // Logged on each redraw of a static path, including a route-type switch or the end of
            // an animation.
            locationFrom?.let { from -> locationTo?.let { to -> Analytics.logNavigationGo(from, to) } }
            amap.stopPathAnimation()
            // Facility targets are routed to their code rather than their geoId.
            if (locationTo?.isFacilities == true)
                amap.showPath(locationFrom?.geoId, locationTo?.code, isElevator)
            else
                amap.showPath(locationFrom?.geoId, locationTo?.geoId, isElevator)
            // The lift or escalator choice matters only between floors, so the toggle is hidden
            // when both ends share a level.
            binding.cvLiftEscalator.visibility =
              if (locationFrom?.level == locationTo?.level) View.GONE else View.VISIBLE
            return
        } else if (locationTo?.geoId != null) {
            // Selection happens in the reset callback, so it applies to the cleared map. A nearest
            // match is selected by its code; a facility target without a nearest match gets no
            // selection.
            amap.reset {
                if (locationNearest != null) {
                    amap.selectPoi(locationNearest?.code)
                } else if (locationTo?.isFacilities == false)
                    amap.selectPoi(locationTo?.geoId)
            }
        }

        binding.cvSearch.visibility = View.VISIBLE
        binding.tvLocationToLotNumber.visibility = if (locationNearest == null) View.VISIBLE else View.GONE
        binding.tvLocationFromTitle.visibility = View.GONE
        binding.btnGoNow.visibility = View.VISIBLE
        binding.btnExit.visibility = View.GONE
        binding.btnStartStop.visibility = View.GONE
        binding.cvLiftEscalator.visibility = View.GONE
    }

    // When isGone is true, fades the overlay out and hides it when the fade ends; otherwise it
    // fades the overlay in from alpha 0. The duration falls back to 0 if the model value is unset.
    private fun animateShowSearchScreen(isGone: Boolean) {

        if (isGone) binding.searchScreen.clParent.animate()
          .alpha(0f)
          .setDuration(model.shortAnimationDuration.value?.toLong() ?: 0)
          .setListener(object : AnimatorListenerAdapter() {
              override
              fun onAnimationEnd(animation: Animator) {
                  binding.searchScreen.clParent.visibility = View.GONE
              }
          })
        else {
            binding.searchScreen.clParent.apply {
                alpha = 0f
                visibility = View.VISIBLE
            }.animate()
              .alpha(1f)
              .setDuration(model.shortAnimationDuration.value?.toLong() ?: 0)
              .setListener(null)
        }
    }

    // Opens the overlay to pick the origin. The list comes from getShops without the current
    // target, and it is also stored as originalShops so keyword filtering starts from it.
    private fun onClickGoNow() {
        viewModel.getShops { shops ->
            val filteredShops = shops.minus(listOfNotNull(locationTo))
            model.filteredShops.value = filteredShops
            model.originalShops.value = filteredShops
            // Scrolls to the top only after the list diff has been committed; scrolling earlier
            // could act on the old list.
            adapter.submitList(filteredShops) {
                binding.searchScreen.rvShops.scrollToPosition(0)
            }
        }
        animateShowSearchScreen(false)
        binding.cvSearch.visibility = View.GONE
        binding.searchScreen.llFrom.visibility = View.VISIBLE
        binding.searchScreen.llTo.visibility = View.VISIBLE
        binding.searchScreen.etFrom.visibility = View.VISIBLE
        binding.searchScreen.etTo.visibility = View.GONE

        binding.searchScreen.tvSourceShop.visibility = View.GONE
        binding.searchScreen.tvTargetShop.visibility = View.VISIBLE

        // Picking an origin completes the pair, so updateUI draws the path.
        adapter.setOnItemClickListener(listener = { shop: Location ->
            hideSoftKeyboard()
            animateShowSearchScreen(true)
            locationFrom = shop
            binding.searchScreen.etFrom.text.clear()
            binding.searchScreen.etTo.text.clear()
            updateUI()
        })
    }

    // Opens the overlay to pick the target. The list comes from getShopsWithFacilities without the
    // current target, and only the destination field is shown.
    private fun onClickSearch() {
        viewModel.getShopsWithFacilities { shops ->
            val filteredShops = shops.minus(listOfNotNull(locationTo))
            model.filteredShops.value = filteredShops
            model.originalShops.value = filteredShops
            adapter.submitList(filteredShops) {
                binding.searchScreen.rvShops.scrollToPosition(0)
            }
        }
        animateShowSearchScreen(false)
        binding.cvSearch.visibility = View.GONE
        binding.searchScreen.llFrom.visibility = View.GONE
        binding.searchScreen.llTo.visibility = View.VISIBLE
        binding.searchScreen.etTo.visibility = View.VISIBLE
        binding.searchScreen.tvTargetShop.visibility = View.GONE
        // A picked target replaces the previous one and its logo is loaded into the panel.
        // locationFrom is left as it was, so if it is set updateUI routes straight to the new
        // target.
        adapter.setOnItemClickListener(listener = { shop: Location ->
            hideSoftKeyboard()
            locationTo = shop
            animateShowSearchScreen(true)
            binding.searchScreen.etFrom.text.clear()
            binding.searchScreen.etTo.text.clear()
            binding.searchScreen.tvTargetShop.text = shop.titleMap

            Glide.with(applicationContext)
              .load(locationTo?.logoUrl ?: "")
              .fitCenter()
              .apply(getRequestOptions())
              .into(binding.ivNavigateShop)
            updateUI()
        })
    }

    // Public so code outside this class can report that the path animation finished. Clearing
    // isAnimating before updateUI makes it redraw the static path instead of restarting the
    // animation.
    fun onPathAnimateEnd() {
        isAnimating = false
        binding.btnStartStop.text = if (isAnimating) "STOP" else "START"
        binding.btnStartStop.setCompoundDrawablesRelativeWithIntrinsicBounds(if (isAnimating) stopIcon else playIcon, null, null, null)
        updateUI()
    }

    fun onNativeShowPoiInfo(geoId: String, id: String) {
        Toast.makeText(
          this@AMapActivity,
          "POI Info:\ngeoId: $geoId\nid: $id",
          Toast.LENGTH_SHORT
        ).show()
    }

    fun onNativeSharePoi(
      id: String,
      geoId: String,
      name: String,
      site: String,
      webMapUrl: String,
    ) {
        launchSimpleShareIntent(this@AMapActivity, "$name\n$webMapUrl")
    }

    // Runs the deferred intent actions. It assumes the activity was started with extras and throws
    // if there are none.
    fun onNativeMapLoaded() {
        processActions(intent.extras!!)
    }

    // setCurLoc is applied first and independently. The rest is a priority chain: reset wins over
    // zone, zone over selectPoi, and selectPoi over selectServiceByCode, so at most one of these
    // runs. Each of these runs its work inside the reset callback.
    private fun processActions(extras: Bundle) {
        if (extras.containsKey("setCurLoc")) {
            amap.setLonLatCurrentPosition(
              null,
              null,
              null,
              null,
              extras.getString("setCurLoc")
            )
        }
        if (extras.containsKey("reset")) {
            amap.reset {}
        } else if (extras.containsKey("zone")) {
            amap.reset {
                // Builds a SERVICE location from the extras: code and cellId come from geoId, and
                // geoId comes from pillar.
                locationTo = Location(
                  type = LocationType.SERVICE,
                  id = extras.getString("zone") ?: "",
                  code = extras.getString("geoId") ?: "pillar-id",
                  cellId = extras.getString("geoId"),
                  geoId = "" + extras.getString("pillar"),
                  title = null,
                  phone = null,
                  categories = null,
                )
                Glide.with(applicationContext)
                  .load(extras.getString("image") ?: "")
                  .centerCrop()
                  .apply(getRequestOptions())
                  .into(binding.ivNavigateShop)
                updateUI()
            }
        } else if (extras.containsKey("selectPoi")) {
            amap.reset {
                // A null lookup result leaves the current target and the UI unchanged.
                viewModel.getShopData(extras.getString("selectPoi")) {
                    if (it != null) {
                        locationTo = it
                        Glide.with(applicationContext)
                          .load(locationTo?.logoUrl ?: "")
                          .fitCenter()
                          .apply(getRequestOptions())
                          .into(binding.ivNavigateShop)
                        updateUI()
                    }
                }
            }
        } else if (extras.containsKey("selectServiceByCode")) {
            amap.reset {
                viewModel.getShopDataByCode(extras.getString("selectServiceByCode")) {
                    if (it != null) {
                        // A nearest match goes to locationNearest and is also the target.
                        if (extras.getBoolean("isNearest")) {
                            locationNearest = it
                            locationTo = it
                            Glide.with(applicationContext)
                              .load(locationNearest?.logoUrl ?: "")
                              .fitCenter()
                              .apply(getRequestOptions())
                              .into(binding.ivNavigateShop)
                        } else {
                            locationTo = it
                            Glide.with(applicationContext)
                              .load(locationTo?.logoUrl ?: "")
                              .fitCenter()
                              .apply(getRequestOptions())
                              .into(binding.ivNavigateShop)
                        }
                        updateUI()
                    }
                }
            }
        }
    }

    // An empty keyword list restores the unfiltered list. Otherwise each keyword narrows the
    // previous result, so a shop must match all of them. Each keyword gets a leading space before
    // the contains check; for example, "cafe" is searched as " cafe" in the shop's keywords
    // string. Shops with null keywords never match.
    private fun updateAdapter(){
        if (model.keywords.value?.isEmpty() == true) {
            adapter.submitList(model.originalShops.value)
            return
        }
        model.filteredShops.value = model.originalShops.value
        model.keywords.value!!.forEach { keyword ->
            val keyword = " $keyword"
            model.filteredShops.value = model.filteredShops.value!!.filter {
                it?.let { shop ->
                    shop.keywords?.contains(keyword) == true
                } == true
            }
        }
        adapter.submitList(model.filteredShops.value)
    }

    // Does nothing when no view has focus, because the focused view's window token is needed to
    // hide the keyboard.
    private fun hideSoftKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    override
    // Saves the map and WebView into the holder for the next instance; onCreate detaches the
    // WebView from this activity's layout before reuse.
    fun onDestroy() {
        super.onDestroy()
        amapViewInstance.amap = amap
        amapViewInstance.webView = web
    }
}
