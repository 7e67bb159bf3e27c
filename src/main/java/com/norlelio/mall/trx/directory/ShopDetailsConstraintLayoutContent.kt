package com.norlelio.mall.trx.directory

import android.content.Context
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutKt
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutKt
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Measurer

import com.norlelio.mall.trx.R
import com.norlelio.mall.trx.home.OffersKt
import com.norlelio.mall.trx.manager_mall.Location
import com.norlelio.mall.trx.ui.components.ButtonsKt
import com.norlelio.mall.trx.ui.components.FieldsKt
import com.norlelio.mall.trx.ui.components.HtmlTextKt
import com.norlelio.mall.trx.ui.components.TextsKt
import com.norlelio.mall.trx.ui.theme.ColorKt
import com.norlelio.mall.trx.ui.theme.DimensionKt
import com.norlelio.mall.trx.ui.theme.ShapeKt
import com.norlelio.mall.trx.ui.theme.TypeKt
import com.skydoves.landscapist.glide.GlideImage

/**
 * Content of the shop details ConstraintLayout: the shop description, the similar shops section
 * and the header with logo, title, detail fields, offers and the description title.
 */
class ShopDetailsConstraintLayoutContent(
    private val scope: ConstraintLayoutScope, private val changedBits: Int,
    private val onHelpersChanged: () -> Unit,
    private val shopDelegate: State<Location?>,
    private val similarShopsDelegate: State<MutableList<Location>?>,
    private val onClickShop: (location: Location) -> Unit,
    private val onClickShopSeeAll: () -> Unit,
    private val dirty: Int,
    private val screenWidth: Int,
    private val onClickOpeningHours: () -> Unit,
    private val onClickOffer: (location: Location) -> Unit,
    private val onClickOfferSeeAll: () -> Unit,
    private val context: Context,
    private val offersDelegate: State<MutableList<Location>?>
) : (Composer, Int) -> Unit {
    /**
     * Runs once per composition of the outer ConstraintLayout. It lays out three referenced
     * children (description, similar shops, header), then reports whether the helpers changed
     * while building them.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        // Skips only when the change mask ANDed with 11 equals exactly 2 and the composer allows
        // skipping. For example, 2 skips, while 3 (low force bit set) or 10 (bit 8 set)
        // recomposes.
        if (((changed and 11) xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The helpers hash is captured before reset so it can be compared after all children
            // are built. A difference triggers onHelpersChanged at the end.
            val id = scope.helpersHashCode
            // Reset clears the refs from the previous pass, so createRefs hands out refs in the
            // same order on every pass.
            scope.reset()
            val refs = scope.createRefs()
            // Refs are bound by position. Reordering these three lines swaps which child each
            // constraint targets.
            val descriptionRef = refs.component1()
            val headerRef = refs.component2()
            val similarShopsRef = refs.component3()

            // Description column
            composer.startReplaceableGroup(511388516)
            sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
            // Uses `or`, not `||`, so both changed() calls run on every pass. Each call consumes a
            // slot, and short-circuiting would shift every later remembered value.
            val refsChanged = composer.changed(headerRef) or composer.changed(similarShopsRef)
            var descriptionConstraints = composer.rememberedValue()
            // The description constraint lambda is rebuilt only when one of its two refs changes
            // or when nothing is stored yet.
            if (refsChanged || descriptionConstraints === Composer.Empty) {
                descriptionConstraints = ReferenceBelowConstraint(headerRef, similarShopsRef)
                composer.updateRememberedValue(descriptionConstraints)
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            val descriptionModifier = with(scope) {
                Modifier.constrainAs(descriptionRef, descriptionConstraints as (ConstrainScope.() -> Unit))
            }
            composer.startReplaceableGroup(-483455358)
            sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
            // Top arrangement, start alignment: children stack in order, flush left.
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap = composer.currentCompositionLocalMap
            val materialize = ComposedModifierKt.materializeModifier(composer, descriptionModifier)
            val constructor = ComposeUiNode.Constructor
            composer.startReplaceableGroup(-692256719)
            sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // On first insertion a new layout node is created. On later passes the node already at
            // this slot is reused.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater.constructor_impl(composer)
            Updater.set_impl(updater, columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(updater, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The composite key hash is pushed to the node only when inserting or when it differs
            // from the stored one, so unchanged nodes get no redundant update.
            if (updater.inserting || updater.rememberedValue() != currentCompositeKeyHash) {
                updater.updateRememberedValue(currentCompositeKeyHash)
                updater.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl(updater, materialize, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
            // Only an empty string is replaced by "---". A null description, or a null shop,
            // passes null on to HtmlText.
            val str = if (shopDelegate.value?.description != "") {
                shopDelegate.value?.description
            } else {
                "---"
            }
            HtmlTextKt.HtmlText_TLPNkOs(str, null, 0L, 0L, 0, 0f, 0f, composer, 0, 126)
            sourceInformationMarkerEnd(composer)
            // Each opened node and its three groups (Column, Layout, ReusableComposeNode) are
            // closed in reverse order. The counts must match the opens above.
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()

            // Similar shops section
            composer.startReplaceableGroup(1870278674)
            // The whole section is composed only when the list is non-null and non-empty. The
            // enclosing replaceable group keeps slot positions stable whichever way this goes.
            if (!similarShopsDelegate.value.isNullOrEmpty()) {
                composer.startReplaceableGroup(1157296644)
                sourceInformation(composer, "CC(remember)P(1):Composables.kt#9igjgp")
                // The similar shops block is constrained against the description ref. It is
                // rebuilt only when that ref changes.
                val descriptionRefChanged = composer.changed(descriptionRef)
                var similarShopsConstraints = composer.rememberedValue()
                if (descriptionRefChanged || similarShopsConstraints === Composer.Empty) {
                    // This block is constrained only against the description ref. The header is
                    // not referenced here.
                    similarShopsConstraints = ReferenceTopConstraint(descriptionRef)
                    composer.updateRememberedValue(similarShopsConstraints)
                }
                composer.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                val similarShopsModifier = with(scope) {
                    Modifier.constrainAs(similarShopsRef, similarShopsConstraints as (ConstrainScope.() -> Unit))
                }
                composer.startReplaceableGroup(-483455358)
                sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
                val columnMeasurePolicy2 = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                composer.startReplaceableGroup(-1323940314)
                sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
                val currentCompositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap2 = composer.currentCompositionLocalMap
                val materialize2 = ComposedModifierKt.materializeModifier(composer, similarShopsModifier)
                val constructor2 = ComposeUiNode.Constructor
                composer.startReplaceableGroup(-692256719)
                sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor2)
                } else {
                    composer.useNode()
                }
                val updater2 = Updater.constructor_impl(composer)
                Updater.set_impl(updater2, columnMeasurePolicy2, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(updater2, currentCompositionLocalMap2, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash2 = ComposeUiNode.SetCompositeKeyHash
                if (updater2.inserting || updater2.rememberedValue() != currentCompositeKeyHash2) {
                    updater2.updateRememberedValue(currentCompositeKeyHash2)
                    updater2.apply(currentCompositeKeyHash2, setCompositeKeyHash2)
                }
                Updater.set_impl(updater2, materialize2, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
                // Both children of this Box (the decoration and the list) are aligned
                // bottom-centre.
                val bottomCenter = Alignment.BottomCenter
                composer.startReplaceableGroup(733328855)
                sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
                val companion = Modifier
                val rememberBoxMeasurePolicy = BoxKt.rememberBoxMeasurePolicy(bottomCenter, false, composer, 6)
                composer.startReplaceableGroup(-1323940314)
                sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
                val currentCompositeKeyHash3 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap3 = composer.currentCompositionLocalMap
                val materialize3 = ComposedModifierKt.materializeModifier(composer, companion)
                val constructor3 = ComposeUiNode.Constructor
                composer.startReplaceableGroup(-692256719)
                sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor3)
                } else {
                    composer.useNode()
                }
                val updater3 = Updater.constructor_impl(composer)
                Updater.set_impl(updater3, rememberBoxMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(updater3, currentCompositionLocalMap3, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash3 = ComposeUiNode.SetCompositeKeyHash
                if (updater3.inserting || updater3.rememberedValue() != currentCompositeKeyHash3) {
                    updater3.updateRememberedValue(currentCompositeKeyHash3)
                    updater3.apply(currentCompositeKeyHash3, setCompositeKeyHash3)
                }
                Updater.set_impl(updater3, materialize3, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")

                // Decoration background
                val decoModifier = Modifier.background(ColorKt.getDarkThemeBG()).fillMaxSize()
                val bottomCenter2 = Alignment.BottomCenter
                composer.startReplaceableGroup(733328855)
                sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
                val rememberBoxMeasurePolicy2 = BoxKt.rememberBoxMeasurePolicy(bottomCenter2, false, composer, 6)
                composer.startReplaceableGroup(-1323940314)
                sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
                val currentCompositeKeyHash4 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap4 = composer.currentCompositionLocalMap
                val materialize4 = ComposedModifierKt.materializeModifier(composer, decoModifier)
                val constructor4 = ComposeUiNode.Constructor
                composer.startReplaceableGroup(-692256719)
                sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor4)
                } else {
                    composer.useNode()
                }
                val updater4 = Updater.constructor_impl(composer)
                Updater.set_impl(updater4, rememberBoxMeasurePolicy2, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(updater4, currentCompositionLocalMap4, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash4 = ComposeUiNode.SetCompositeKeyHash
                if (updater4.inserting || updater4.rememberedValue() != currentCompositeKeyHash4) {
                    updater4.updateRememberedValue(currentCompositeKeyHash4)
                    updater4.apply(currentCompositeKeyHash4, setCompositeKeyHash4)
                }
                Updater.set_impl(updater4, materialize4, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")
                // The empty content description marks the image as decorative for accessibility.
                ImageKt.Image(
                    PainterResources_androidKt.painterResource(R.drawable.im_shop_deco, composer, 0),
                    "", null, null, null, 0.0f, null, composer, 56, 124
                )
                sourceInformationMarkerEnd(composer)
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()

                // Similar shops list
                composer.startReplaceableGroup(-483455358)
                sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
                // The list column is a sibling of the decoration Box inside the outer Box, not a
                // child of it.
                val shopsModifier = Modifier
                val columnMeasurePolicy3 = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                composer.startReplaceableGroup(-1323940314)
                sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
                val currentCompositeKeyHash5 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap5 = composer.currentCompositionLocalMap
                val materialize5 = ComposedModifierKt.materializeModifier(composer, shopsModifier)
                val constructor5 = ComposeUiNode.Constructor
                composer.startReplaceableGroup(-692256719)
                sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor5)
                } else {
                    composer.useNode()
                }
                val updater5 = Updater.constructor_impl(composer)
                Updater.set_impl(updater5, columnMeasurePolicy3, ComposeUiNode.SetMeasurePolicy)
                Updater.set_impl(updater5, currentCompositionLocalMap5, ComposeUiNode.SetResolvedCompositionLocals)
                val setCompositeKeyHash5 = ComposeUiNode.SetCompositeKeyHash
                if (updater5.inserting || updater5.rememberedValue() != currentCompositeKeyHash5) {
                    updater5.updateRememberedValue(currentCompositeKeyHash5)
                    updater5.apply(currentCompositeKeyHash5, setCompositeKeyHash5)
                }
                Updater.set_impl(updater5, materialize5, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
                SpacerKt.Spacer(Modifier.height(DimensionKt.getDefaultDimensions().medium), composer, 6)
                // The delegate is read again here, so the null fallback keeps the argument
                // non-null. Inside this branch the list is already known to be non-empty.
                val similarShops = similarShopsDelegate.value ?: emptyList()
                val onClickShop: (location: Location) -> Unit = this.onClickShop
                composer.startReplaceableGroup(511388516)
                sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
                // Uses `or` so both keys are checked on every pass. The see-all click is recreated
                // only when the callback or the shop state object changes.
                val seeAllShopsChanged = composer.changed(onClickShopSeeAll) or composer.changed(shopDelegate)
                var seeAllShopsClick = composer.rememberedValue()
                if (seeAllShopsChanged || seeAllShopsClick === Composer.Empty) {
                    seeAllShopsClick = SeeAllShopsClick(onClickShopSeeAll, shopDelegate)
                    composer.updateRememberedValue(seeAllShopsClick)
                }
                composer.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                ShopsKt.Shops(
                    "Discover More Shops",
                    similarShops,
                    onClickShop,
                    seeAllShopsClick as () -> Unit,
                    composer,
                    ((dirty shr 6) and 0x380) or 0x46,
                    0
                )
                SpacerKt.Spacer(Modifier.height(DimensionKt.getDefaultDimensions().large), composer, 6)
                sourceInformationMarkerEnd(composer)
                // Closes, innermost first: the list column, the Box holding decoration and list,
                // then the outer column. Each closes with one node and three groups.
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                sourceInformationMarkerEnd(composer)
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                sourceInformationMarkerEnd(composer)
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }
            composer.endReplaceableGroup()

            // Header box
            val headerModifier = with(scope) {
                // The header constraint is a shared value, not a per-pass lambda, so it needs no
                // remember.
                Modifier.constrainAs(headerRef, ShopDetailsTopStartConstraint)
            }.background(ColorKt.getDarkThemeBG())
            composer.startReplaceableGroup(733328855)
            sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
            val rememberBoxMeasurePolicy3 = BoxKt.rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash6 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap6 = composer.currentCompositionLocalMap
            val materialize6 = ComposedModifierKt.materializeModifier(composer, headerModifier)
            val constructor6 = ComposeUiNode.Constructor
            composer.startReplaceableGroup(-692256719)
            sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor6)
            } else {
                composer.useNode()
            }
            val updater6 = Updater.constructor_impl(composer)
            Updater.set_impl(updater6, rememberBoxMeasurePolicy3, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(updater6, currentCompositionLocalMap6, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash6 = ComposeUiNode.SetCompositeKeyHash
            if (updater6.inserting || updater6.rememberedValue() != currentCompositeKeyHash6) {
                updater6.updateRememberedValue(currentCompositeKeyHash6)
                updater6.apply(currentCompositeKeyHash6, setCompositeKeyHash6)
            }
            Updater.set_impl(updater6, materialize6, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")

            // Nested ConstraintLayout of the header
            composer.startReplaceableGroup(-270267587)
            sourceInformation(composer, "C(ConstraintLayout)P(1,2)")
            val constraintLayoutModifier = Modifier
            composer.startReplaceableGroup(-3687241)
            sourceInformation(composer, "C(remember):Composables.kt#9igjgp")
            // The measurer, the nested scope and the remeasure flag are remembered without keys.
            // Each is created once for this slot and kept across recompositions.
            var rememberedMeasurer = composer.rememberedValue()
            if (rememberedMeasurer === Composer.Empty) {
                rememberedMeasurer = Measurer()
                composer.updateRememberedValue(rememberedMeasurer)
            }
            composer.endReplaceableGroup()
            val measurer = rememberedMeasurer as Measurer
            composer.startReplaceableGroup(-3687241)
            sourceInformation(composer, "C(remember):Composables.kt#9igjgp")
            var rememberedScope = composer.rememberedValue()
            if (rememberedScope === Composer.Empty) {
                rememberedScope = ConstraintLayoutScope()
                composer.updateRememberedValue(rememberedScope)
            }
            composer.endReplaceableGroup()
            val headerScope = rememberedScope as ConstraintLayoutScope
            composer.startReplaceableGroup(-3687241)
            sourceInformation(composer, "C(remember):Composables.kt#9igjgp")
            var remeasureRequester = composer.rememberedValue()
            if (remeasureRequester === Composer.Empty) {
                // The flag starts false. The nested measure policy uses it to request
                // remeasurement.
                remeasureRequester = mutableStateOf(false)
                composer.updateRememberedValue(remeasureRequester)
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            val (headerMeasurePolicy, onHeaderHelpersChanged) =
                ConstraintLayoutKt.rememberConstraintLayoutMeasurePolicy(
                    257,
                    headerScope,
                    remeasureRequester as MutableState<Boolean>,
                    measurer,
                    composer,
                    4544
                )
            // The header content gets its own helpers-changed callback, so changes inside the
            // nested layout remeasure only that layout.
            LayoutKt.MultiMeasureLayout(
                constraintLayoutModifier.semantics(false, HeaderMeasurerSemantics(measurer)),
                composableLambda(
                    composer,
                    -819894182,
                    true,
                    HeaderConstraintLayoutContent(headerScope, 0, onHeaderHelpersChanged, shopDelegate)
                ),
                headerMeasurePolicy,
                composer,
                48,
                0
            )
            // One end matches the ConstraintLayout group opened above. The Measurer and scope
            // groups are already closed.
            composer.endReplaceableGroup()

            // Header details column
            val detailsModifier = Modifier.fillMaxWidth()
                .padding(top = Dp((screenWidth * 0.6).toFloat()))
            composer.startReplaceableGroup(-483455358)
            sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
            val columnMeasurePolicy4 = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash7 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap7 = composer.currentCompositionLocalMap
            val materialize7 = ComposedModifierKt.materializeModifier(composer, detailsModifier)
            val constructor7 = ComposeUiNode.Constructor
            composer.startReplaceableGroup(-692256719)
            sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor7)
            } else {
                composer.useNode()
            }
            val updater7 = Updater.constructor_impl(composer)
            Updater.set_impl(updater7, columnMeasurePolicy4, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(updater7, currentCompositionLocalMap7, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash7 = ComposeUiNode.SetCompositeKeyHash
            if (updater7.inserting || updater7.rememberedValue() != currentCompositeKeyHash7) {
                updater7.updateRememberedValue(currentCompositeKeyHash7)
                updater7.apply(currentCompositeKeyHash7, setCompositeKeyHash7)
            }
            Updater.set_impl(updater7, materialize7, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")

            // Centered logo, title and open button
            val logoColumnModifier = Modifier.fillMaxWidth()
            val centerHorizontally = Alignment.CenterHorizontally
            composer.startReplaceableGroup(-483455358)
            sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
            // Children of this column are centred horizontally across the full width.
            val columnMeasurePolicy5 = ColumnKt.columnMeasurePolicy(Arrangement.Top, centerHorizontally, composer, 48)
            composer.startReplaceableGroup(-1323940314)
            sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash8 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap8 = composer.currentCompositionLocalMap
            val materialize8 = ComposedModifierKt.materializeModifier(composer, logoColumnModifier)
            val constructor8 = ComposeUiNode.Constructor
            composer.startReplaceableGroup(-692256719)
            sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor8)
            } else {
                composer.useNode()
            }
            val updater8 = Updater.constructor_impl(composer)
            Updater.set_impl(updater8, columnMeasurePolicy5, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(updater8, currentCompositionLocalMap8, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash8 = ComposeUiNode.SetCompositeKeyHash
            if (updater8.inserting || updater8.rememberedValue() != currentCompositeKeyHash8) {
                updater8.updateRememberedValue(currentCompositeKeyHash8)
                updater8.apply(currentCompositeKeyHash8, setCompositeKeyHash8)
            }
            Updater.set_impl(updater8, materialize8, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
            val str2 = shopDelegate.value?.logoUrl
            // The logo is a square whose side is 0.32 of the screen width. For example, 360 gives
            // 115.2.dp on each side, clipped to the medium shape.
            val logoModifier = Modifier
                .width(Dp((screenWidth * 0.32).toFloat()))
                .aspectRatio(1.0f)
                .clip(ShapeKt.getShapes().medium)
                .background(ColorKt.getDarkThemeTile())
            val fit = ContentScale.Fit
            // Two painters are built from the same drawable for two separate image slots, so both
            // states show the shop placeholder.
            val placeholderPainter =
                PainterResources_androidKt.painterResource(R.drawable.im_shop_placeholder, composer, 0)
            val placeholderPainter2 =
                PainterResources_androidKt.painterResource(R.drawable.im_shop_placeholder, composer, 0)
            // A null logoUrl is passed through as is. The logo is scaled with Fit, so the whole
            // image stays visible inside the square.
            GlideImage.GlideImage(
                str2,
                logoModifier,
                null,
                LogoRequestBuilder,
                null,
                null,
                fit,
                "",
                0.0f,
                null,
                null,
                null,
                placeholderPainter,
                placeholderPainter2,
                0,
                composer,
                14155776,
                4608,
                20276
            )
            SpacerKt.Spacer(Modifier.height(DimensionKt.getDefaultDimensions().medium), composer, 6)
            // The "-" fallback applies only when the shop or its title is null. An empty title
            // shows as empty.
            val title = shopDelegate.value?.title ?: "-"
            TextsKt.Text_oYpLDnI(
                title,
                TypeKt.getH2(TypeKt.getTypography()),
                0,
                0,
                0L,
                TextAlign.Center,
                0L,
                false,
                Modifier.padding(horizontal = DimensionKt.getDefaultDimensions().medium),
                composer,
                100663296,
                220
            )
            SpacerKt.Spacer(Modifier.height(DimensionKt.getDefaultDimensions().small), composer, 6)
            // The replaceable group wraps the conditional text, so toggling isOpeningSoon does not
            // move the slots of the calls that follow.
            composer.startReplaceableGroup(680523924)
            if (shopDelegate.value?.isOpeningSoon == true) {
                TextsKt.Text_oYpLDnI(
                    "Opening Soon",
                    TypeKt.getBody2(TypeKt.getTypography()),
                    0,
                    0,
                    0L,
                    0,
                    0L,
                    false,
                    null,
                    composer,
                    6,
                    508
                )
            }
            composer.endReplaceableGroup()
            SpacerKt.Spacer(Modifier.height(DimensionKt.getDefaultDimensions().small), composer, 6)
            val currentShop = shopDelegate.value
            // The button is enabled only when a shop is loaded and it is not opening soon. A null
            // shop disables it.
            val z = currentShop != null && !currentShop.isOpeningSoon
            composer.startReplaceableGroup(1157296644)
            sourceInformation(composer, "CC(remember)P(1):Composables.kt#9igjgp")
            // The open click is recreated only when the shop state object changes.
            val shopChanged = composer.changed(shopDelegate)
            var shopOpenClick = composer.rememberedValue()
            if (shopChanged || shopOpenClick === Composer.Empty) {
                shopOpenClick = ShopOpenClick(shopDelegate)
                composer.updateRememberedValue(shopOpenClick)
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            ButtonsKt.PrimaryButton2(null, shopOpenClick as () -> Unit, z, composer, 0, 1)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            SpacerKt.Spacer(Modifier.height(DimensionKt.getDefaultDimensions().medium), composer, 6)

            // Detail fields
            composer.startReplaceableGroup(942789944)
            val lotShop = shopDelegate.value
            // Lot number is shown only for a loaded shop that is not a garden. A missing cellId
            // shows "---".
            if (lotShop != null && !lotShop.isGarden) {
                val cellId = shopDelegate.value?.cellId ?: "---"
                FieldsKt.Fields(
                    "Lot number",
                    cellId,
                    false,
                    false,
                    false,
                    false,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false,
                    composer,
                    6,
                    0,
                    4092
                )
            }
            composer.endReplaceableGroup()
            // "---" appears when the contact, the structured hours or today's time is null.
            val displayTimeToday =
                shopDelegate.value?.contact?.structuredHours?.displayTimeToday ?: "---"
            FieldsKt.Fields(
                "Opening hours",
                displayTimeToday,
                true,
                false,
                false,
                false,
                null,
                null,
                null,
                null,
                onClickOpeningHours,
                false,
                composer,
                390,
                (dirty shr 21) and 0xe,
                3064
            )
            composer.startReplaceableGroup(942790430)
            val gardenShop = shopDelegate.value
            // Parking and phone are shown only for a loaded shop that is not a garden. Garden
            // shops show neither.
            if (gardenShop != null && !gardenShop.isGarden) {
                // With a parking entry present, the text is the title and floor joined by " - ".
                // For example, title "A" and floor 2 give "A - 2". Otherwise the text is "---".
                val str3 = if (shopDelegate.value?.closestParking != null) {
                    val parkingTitle = shopDelegate.value?.closestParking?.title
                    val floorNumber = shopDelegate.value?.closestParking?.floorNumber
                    "$parkingTitle - $floorNumber"
                } else {
                    "---"
                }
                composer.startReplaceableGroup(1157296644)
                sourceInformation(composer, "CC(remember)P(1):Composables.kt#9igjgp")
                // The parking click is recreated only when the shop state object changes.
                val parkingShopChanged = composer.changed(shopDelegate)
                var closestParkingClick = composer.rememberedValue()
                if (parkingShopChanged || closestParkingClick === Composer.Empty) {
                    closestParkingClick = ClosestParkingClick(shopDelegate)
                    composer.updateRememberedValue(closestParkingClick)
                }
                composer.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                FieldsKt.Fields(
                    "Closest parking",
                    str3,
                    true,
                    false,
                    false,
                    false,
                    null,
                    null,
                    null,
                    null,
                    closestParkingClick as () -> Unit,
                    false,
                    composer,
                    390,
                    0,
                    3064
                )
                // A null phone shows "---". The click handler is still attached in that case.
                val phone = shopDelegate.value?.phone ?: "---"
                FieldsKt.Fields(
                    "Phone number",
                    phone,
                    true,
                    false,
                    false,
                    false,
                    null,
                    null,
                    null,
                    null,
                    PhoneClick(context, shopDelegate),
                    false,
                    composer,
                    390,
                    0,
                    3064
                )
            }
            composer.endReplaceableGroup()
            SpacerKt.Spacer(
                Modifier.height(
                    DimensionKt.getDefaultDimensions().medium + DimensionKt.getDefaultDimensions().medium
                ), composer, 6
            )

            // Offers
            composer.startReplaceableGroup(942792043)
            // Offers are composed only when the list is non-null and non-empty. The group keeps
            // later slots stable either way.
            if (!offersDelegate.value.isNullOrEmpty()) {
                // toMutableList passes Offers its own copy of the current list.
                val offers = offersDelegate.value?.toMutableList()
                val onClickOffer: (location: Location) -> Unit = this.onClickOffer
                composer.startReplaceableGroup(511388516)
                sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
                // Uses `or` so both keys are checked on every pass. The see-all click is recreated
                // when the callback or the shop state object changes.
                val seeAllOffersChanged = composer.changed(onClickOfferSeeAll) or composer.changed(shopDelegate)
                var seeAllOffersClick = composer.rememberedValue()
                if (seeAllOffersChanged || seeAllOffersClick === Composer.Empty) {
                    seeAllOffersClick = SeeAllOffersClick(onClickOfferSeeAll, shopDelegate)
                    composer.updateRememberedValue(seeAllOffersClick)
                }
                composer.endReplaceableGroup()
                @Suppress("UNCHECKED_CAST")
                OffersKt.Offers(
                    "Offers",
                    offers,
                    onClickOffer,
                    seeAllOffersClick as () -> Unit,
                    composer,
                    (dirty and 0x380) or 0x46,
                    0
                )
                SpacerKt.Spacer(
                    Modifier.height(
                        DimensionKt.getDefaultDimensions().medium + DimensionKt.getDefaultDimensions().medium
                    ), composer, 6
                )
            }
            composer.endReplaceableGroup()

            // Description title
            val descriptionTitleModifier =
                Modifier.padding(horizontal = DimensionKt.getDefaultDimensions().medium)
            composer.startReplaceableGroup(733328855)
            sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
            val rememberBoxMeasurePolicy4 = BoxKt.rememberBoxMeasurePolicy(Alignment.TopStart, false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash9 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap9 = composer.currentCompositionLocalMap
            val materialize9 = ComposedModifierKt.materializeModifier(composer, descriptionTitleModifier)
            val constructor9 = ComposeUiNode.Constructor
            composer.startReplaceableGroup(-692256719)
            sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor9)
            } else {
                composer.useNode()
            }
            val updater9 = Updater.constructor_impl(composer)
            Updater.set_impl(updater9, rememberBoxMeasurePolicy4, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl(updater9, currentCompositionLocalMap9, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash9 = ComposeUiNode.SetCompositeKeyHash
            if (updater9.inserting || updater9.rememberedValue() != currentCompositeKeyHash9) {
                updater9.updateRememberedValue(currentCompositeKeyHash9)
                updater9.apply(currentCompositeKeyHash9, setCompositeKeyHash9)
            }
            Updater.set_impl(updater9, materialize9, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")
            // The title sits in its own padded Box, which is the last child of the details column.
            TextsKt.Text_oYpLDnI(
                "Description",
                TypeKt.getBody1Bold(TypeKt.getTypography()),
                0,
                0,
                0L,
                0,
                0L,
                false,
                null,
                composer,
                6,
                508
            )
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // Closes the details column, then (next five lines) the header Box opened for
            // headerRef.
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // Compares against the hash captured before reset. If building the children changed
            // the helpers, the owner is told so constraints can be recomputed.
            if (this.scope.helpersHashCode != id) {
                this.onHelpersChanged()
            }
        }
    }

}
