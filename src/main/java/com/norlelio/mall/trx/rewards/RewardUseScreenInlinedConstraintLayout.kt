package com.norlelio.mall.trx.rewards

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.AspectRatioKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.layout.SpacerKt
import androidx.compose.material3.IconKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.res.PainterResources_androidKt
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.norlelio.mall.trx.manager_crm.Reward
import com.norlelio.mall.trx.manager_crm.Store
import com.norlelio.mall.trx.ui.components.ButtonsKt
import com.norlelio.mall.trx.ui.components.DividerKt
import com.norlelio.mall.trx.ui.components.FieldsKt
import com.norlelio.mall.trx.ui.components.HtmlTextKt
import com.norlelio.mall.trx.ui.components.TextsKt
import com.norlelio.mall.trx.ui.theme.ColorKt
import com.norlelio.mall.trx.ui.theme.DimensionKt
import com.norlelio.mall.trx.ui.theme.ShapeKt
import com.norlelio.mall.trx.ui.theme.TypeKt
import com.skydoves.landscapist.glide.GlideImage

import kotlin.jvm.internal.Lambda

class `RewardUseScreenKt$RewardUseScreen$3$invoke$$inlined$ConstraintLayout$2`(
    private val scope: ConstraintLayoutScope,
    private val changedFlags: Int,
    private val onHelpersChanged: Function0<Unit>,
    private val rewardDelegate: State<Reward?>,
    private val onClickShop: Function1<Store, Unit>,
    private val dirtyFlags: Int,
    private val onClickParticipatingStores: Function0<Unit>,
    private val onClickHowToRedeemExternal: Function0<Unit>,
    private val onClickHowToRedeem: Function0<Unit>,
    private val clipboardManager: ClipboardManager,
    private val isConfirmUseDialogDelegate: MutableState<Boolean>,
    private val onClickUseReward: Function1<Reward, Unit>,
    private val isLoadingDelegate: State<Boolean?>
) : Lambda<Unit>(2), Function2<Composer, Int, Unit> {

    /**
     * Content of the reward screen's ConstraintLayout: a terms box pinned by the first ref and a
     * details column pinned by the second, both built from the current reward in rewardDelegate.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, flags: Int) {
        // Nothing changed since the last composition: skip this group.
        if (((flags and 0xb) xor 2) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Read before reset() so the check at the end can see whether this pass changed the
            // constraint helpers.
            val helpersHashCode = scope.helpersHashCode
            // Clears the refs from the previous pass, so createRefs() hands out the same refs in
            // the same order on every recomposition.
            scope.reset()
            // Order matters: the first ref positions the terms box and the second the details
            // column. Swapping them swaps the two constraint blocks.
            val (termsRef, detailsRef) = scope.createRefs()
            composer.startReplaceableGroup(1157296644)
            ComposerKt.sourceInformation(composer, "CC(remember)P(1):Composables.kt#9igjgp")
            // The terms constraint lambda captures detailsRef, so it is rebuilt only when that ref
            // changes and reused otherwise.
            val changed = composer.changed(detailsRef)
            var rememberedValue = composer.rememberedValue()
            // The empty sentinel means nothing is stored in this slot yet, as on the first
            // composition.
            if (changed || rememberedValue == Composer.Companion_2.getEmpty()) {
                rememberedValue = `RewardUseScreenKt$RewardUseScreen$3$1$1$1`(detailsRef)
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceableGroup()
            val termsModifier = scope.constrainAs(Modifier.Companion_2, termsRef, rememberedValue as Function1<ConstrainScope, Unit>)
            composer.startReplaceableGroup(733328855)
            ComposerKt.sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
            val rememberBoxMeasurePolicy =
                BoxKt.rememberBoxMeasurePolicy(Alignment.Companion_2.getTopStart(), false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap = composer.currentCompositionLocalMap
            val materializeModifier = ComposedModifierKt.materializeModifier(composer, termsModifier)
            val constructor = ComposeUiNode.Companion_2.getConstructor()
            composer.startReplaceableGroup(-692256719)
            ComposerKt.sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            // Nodes here may only be emitted into a UI applier. Any other applier stops
            // composition.
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            // On first insertion a new layout node is created. On later passes the node already in
            // this slot is reused.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val nodeComposer = Updater.constructor_impl(composer)
            Updater.set_impl_2(nodeComposer, rememberBoxMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy())
            Updater.set_impl_2(nodeComposer, currentCompositionLocalMap, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals())
            val setCompositeKeyHash = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            // The key hash is pushed to the node only when the node is new or the hash changed, so
            // unchanged passes skip the setter.
            if (nodeComposer.inserting || nodeComposer.rememberedValue() != currentCompositeKeyHash) {
                nodeComposer.updateRememberedValue(currentCompositeKeyHash)
                nodeComposer.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            Updater.set_impl_2(nodeComposer, materializeModifier, ComposeUiNode.Companion_2.getSetModifier())

            ComposerKt.sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")
            val boxScope: BoxScope = BoxScopeInstance.INSTANCE
            // Shows "---" when there is no reward or its terms are exactly "". Whitespace-only
            // terms are passed through as they are.
            HtmlTextKt.HtmlText_TLPNkOs(if (RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate) != null) {
                val reward = RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)
                if (reward?.terms != "") {
                    val currentReward = RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)
                    currentReward?.terms
                } else {
                    "---"
                }
            } else {
                "---"
            }, null, 0L, 0L, 0, 0f, 0f, composer, 0, 126)

            ComposerKt.sourceInformationMarkerEnd(composer)
            // Closes the Box node, then its three groups in reverse order of opening. Every start
            // needs a matching end, or the slot table falls out of step.
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // This constraint lambda captures nothing, so a shared instance is used and no
            // remember is needed. The dark background is applied outside the constraint modifier.
            val detailsModifier = BackgroundKt.`background_bw27NRU$default`(
                scope.constrainAs(Modifier.Companion_2, detailsRef, `RewardUseScreenKt$RewardUseScreen$3$1$3`.INSTANCE),
                ColorKt.getDarkThemeBG(), null, 2, null)
            composer.startReplaceableGroup(-483455358)
            ComposerKt.sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
            val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion_2.getStart(), composer, 0)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap2 = composer.currentCompositionLocalMap
            val materializeModifier2 = ComposedModifierKt.materializeModifier(composer, detailsModifier)
            val constructor2 = ComposeUiNode.Companion_2.getConstructor()
            composer.startReplaceableGroup(-692256719)
            ComposerKt.sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor2)
            } else {
                composer.useNode()
            }
            val nodeComposer2 = Updater.constructor_impl(composer)
            Updater.set_impl_2(nodeComposer2, columnMeasurePolicy, ComposeUiNode.Companion_2.getSetMeasurePolicy())
            Updater.set_impl_2(nodeComposer2, currentCompositionLocalMap2, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals())
            val setCompositeKeyHash2 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (nodeComposer2.inserting || nodeComposer2.rememberedValue() != currentCompositeKeyHash2) {
                nodeComposer2.updateRememberedValue(currentCompositeKeyHash2)
                nodeComposer2.apply(currentCompositeKeyHash2, setCompositeKeyHash2)
            }
            Updater.set_impl_2(nodeComposer2, materializeModifier2, ComposeUiNode.Companion_2.getSetModifier())

            ComposerKt.sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
            val columnScope: ColumnScope = ColumnScopeInstance.INSTANCE
            // The image height follows the width at about 4:3; for example, 360dp wide gives 270dp
            // high. Crop fills that box and trims any overflow.
            GlideImage.GlideImage(RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)?.imageURL, AspectRatioKt.`aspectRatio$default`(Modifier.Companion_2, 1.3333f, false, 2, null), null, `RewardUseScreenKt$RewardUseScreen$3$1$4$1`.INSTANCE, null, null, ContentScale.Companion_2.getCrop(), "", 0f, null, null, null, null, null, 0, composer, 14155824, 0, 32564)
            // The inner column uses a bare Modifier, so it takes its size from its content inside
            // the details column.
            composer.startReplaceableGroup(-483455358)
            ComposerKt.sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")
            val columnMeasurePolicy2 = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), Alignment.Companion_2.getStart(), composer, 0)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash3 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap3 = composer.currentCompositionLocalMap
            val materializeModifier3 = ComposedModifierKt.materializeModifier(composer, Modifier.Companion_2)
            val constructor3 = ComposeUiNode.Companion_2.getConstructor()
            composer.startReplaceableGroup(-692256719)
            ComposerKt.sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor3)
            } else {
                composer.useNode()
            }
            val nodeComposer3 = Updater.constructor_impl(composer)
            Updater.set_impl_2(nodeComposer3, columnMeasurePolicy2, ComposeUiNode.Companion_2.getSetMeasurePolicy())
            Updater.set_impl_2(nodeComposer3, currentCompositionLocalMap3, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals())
            val setCompositeKeyHash3 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (nodeComposer3.inserting || nodeComposer3.rememberedValue() != currentCompositeKeyHash3) {
                nodeComposer3.updateRememberedValue(currentCompositeKeyHash3)
                nodeComposer3.apply(currentCompositeKeyHash3, setCompositeKeyHash3)
            }
            Updater.set_impl_2(nodeComposer3, materializeModifier3, ComposeUiNode.Companion_2.getSetModifier())

            ComposerKt.sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
            val columnScope2: ColumnScope = ColumnScopeInstance.INSTANCE

            SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM()), composer, 6)
            // A missing name shows a single "-", unlike the "---" used by the other fields.
            TextsKt.Text_oYpLDnI(RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)?.name ?: "-", TypeKt.getH2(TypeKt.getTypography()), 0, 0, 0L, 0, 0L, false, PaddingKt.`padding_VpY3zN4$default`(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM(), 0f, 2, null), composer, 100663296, 252)

            SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM()), composer, 6)
            FieldsKt.Fields("Expiry", RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)?.expiryShortMonthDateText ?: "---", false, false, false, false, null, null, null, null, null, false, composer, 390, 0, 4088)
            // With no first participating store the row shows "---" and is not clickable.
            if (RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)?.firstParticipatingStore == null) {
                // Each branch below opens a group with its own key. Switching branches then
                // replaces the row instead of reusing slots meant for another branch.
                composer.startReplaceableGroup(2037308122)
                FieldsKt.Fields("Redeem at", "---", false, false, false, false, null, null, null, null, null, false, composer, 438, 0, 4088)
                composer.endReplaceableGroup()
            } else {
                // Exactly one store shows that store's name and opens it on click. Any other count
                // shows a generic label that opens the store list.
                val storeCount = RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)?.participatingStores?.size
                if (storeCount!! == 1) {
                    composer.startReplaceableGroup(2037308365)
                    val storeName = RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)?.firstParticipatingStore?.name ?: "---"
                    composer.startReplaceableGroup(511388516)
                    ComposerKt.sourceInformation(composer, "CC(remember)P(1,2):Composables.kt#9igjgp")
                    // `or` rather than `||` so both changed() calls always run. Each call reads a
                    // slot, and skipping one would misalign the slots that follow.
                    val shopChanged = composer.changed(rewardDelegate) or composer.changed(onClickShop)
                    var onClickStore = composer.rememberedValue()
                    if (shopChanged || onClickStore == Composer.Companion_2.getEmpty()) {
                        onClickStore = `RewardUseScreenKt$RewardUseScreen$3$1$4$2$1$1`(rewardDelegate, onClickShop)
                        composer.updateRememberedValue(onClickStore)
                    }
                    composer.endReplaceableGroup()
                    FieldsKt.Fields("Redeem at", storeName, true, false, false, false, null, null, null, null, onClickStore as Function0<Unit>, false, composer, 390, 0, 3064)
                    composer.endReplaceableGroup()
                } else {
                    composer.startReplaceableGroup(2037308936)
                    // Bits 22 to 24 of dirtyFlags become the callee's bits 1 to 3 for this
                    // argument. For example, 0x400000 shr 21 = 2, and 2 and 0xe = 2.
                    FieldsKt.Fields("Redeem at", "Participating shops", true, false, false, false, null, null, null, null, onClickParticipatingStores, false, composer, 438, (dirtyFlags shr 21) and 0xe, 3064)
                    composer.endReplaceableGroup()
                }
            }
            val howToRedeemReward = RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)
            // External coupons open the external how-to page. A null reward or a non-external
            // reward opens the standard one.
            FieldsKt.Fields("How to redeem?", "Learn more", true, false, false, false, null, null, null, null, if (howToRedeemReward != null && howToRedeemReward.isExternalCoupon) {
                onClickHowToRedeemExternal
            } else {
                onClickHowToRedeem
            }, false, composer, 438, 0, 3064)
            // This group is opened and closed whether or not the coupon block is shown, so its
            // presence does not shift the slots of the rows after it.
            composer.startReplaceableGroup(2037309634)
            val couponReward = RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)
            if (couponReward != null && couponReward.isExternalCoupon) {
                // Outer padding comes before the background, so the margins stay transparent. The
                // small padding after it insets the content inside the tile.
                val couponModifier = PaddingKt.padding_3ABfNKs(BackgroundKt.background_bw27NRU(PaddingKt.`padding_qDBjuR0$default`(PaddingKt.`padding_VpY3zN4$default`(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM(), 0f, 2, null), 0f, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM(), 0f, 0f, 13, null), ColorKt.getDarkThemeTile(), ShapeKt.getShapes().getMedium()), DimensionKt.getDefaultDimensions().getSmall_D9Ej5fM())
                val topEnd = Alignment.Companion_2.getTopEnd()
                composer.startReplaceableGroup(733328855)
                ComposerKt.sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
                // TopEnd places the first child, the copy icon, in the tile's top-right corner.
                val rememberBoxMeasurePolicy2 = BoxKt.rememberBoxMeasurePolicy(topEnd, false, composer, 6)
                composer.startReplaceableGroup(-1323940314)
                ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
                val currentCompositeKeyHash4 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap4 = composer.currentCompositionLocalMap
                val materializeModifier4 = ComposedModifierKt.materializeModifier(composer, couponModifier)
                val constructor4 = ComposeUiNode.Companion_2.getConstructor()
                composer.startReplaceableGroup(-692256719)
                ComposerKt.sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor4)
                } else {
                    composer.useNode()
                }
                val nodeComposer4 = Updater.constructor_impl(composer)
                Updater.set_impl_2(nodeComposer4, rememberBoxMeasurePolicy2, ComposeUiNode.Companion_2.getSetMeasurePolicy())
                Updater.set_impl_2(nodeComposer4, currentCompositionLocalMap4, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals())
                val setCompositeKeyHash4 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
                if (nodeComposer4.inserting || nodeComposer4.rememberedValue() != currentCompositeKeyHash4) {
                    nodeComposer4.updateRememberedValue(currentCompositeKeyHash4)
                    nodeComposer4.apply(currentCompositeKeyHash4, setCompositeKeyHash4)
                }
                Updater.set_impl_2(nodeComposer4, materializeModifier4, ComposeUiNode.Companion_2.getSetModifier())

                ComposerKt.sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")
                val boxScope2: BoxScope = BoxScopeInstance.INSTANCE

                val painter = PainterResources_androidKt.painterResource(com.norlelio.mall.trx.R.drawable.ic_copy, composer, 0)
                val greyTonesDarkGrey = ColorKt.getGreyTonesDarkGrey()
                // Tapping the icon hands the clipboard manager and the reward state to the click
                // lambda for the copy action.
                IconKt.Icon_ww6aTOc_3(painter, "Copy", ClickableKt.`clickable_XHw0xAI$default`(Modifier.Companion_2, false, null, null, `RewardUseScreenKt$RewardUseScreen$3$1$4$2$2$1`(clipboardManager, rewardDelegate), 7, null), greyTonesDarkGrey, composer, 3128, 0)
                // Full width lets the centred column centre the code across the whole tile, not
                // just across the width of the text.
                val couponTextModifier = PaddingKt.`padding_VpY3zN4$default`(SizeKt.`fillMaxWidth$default`(Modifier.Companion_2, 0f, 1, null), 0f, DimensionKt.getDefaultDimensions().getSmall_D9Ej5fM(), 1, null)
                val centerHorizontally = Alignment.Companion_2.getCenterHorizontally()
                composer.startReplaceableGroup(-483455358)
                ComposerKt.sourceInformation(composer, "CC(Column)P(2,3,1)77@3865L61,78@3931L133:Column.kt#2w3rfo")

                val columnMeasurePolicy3 = ColumnKt.columnMeasurePolicy(Arrangement.INSTANCE.getTop(), centerHorizontally, composer, 48)
                composer.startReplaceableGroup(-1323940314)
                ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
                val currentCompositeKeyHash5 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
                val currentCompositionLocalMap5 = composer.currentCompositionLocalMap

                val materializeModifier5 = ComposedModifierKt.materializeModifier(composer, couponTextModifier)

                val constructor5 = ComposeUiNode.Companion_2.getConstructor()
                composer.startReplaceableGroup(-692256719)
                ComposerKt.sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    ComposablesKt.invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(constructor5)
                } else {
                    composer.useNode()
                }
                val nodeComposer5 = Updater.constructor_impl(composer)
                Updater.set_impl_2(nodeComposer5, columnMeasurePolicy3, ComposeUiNode.Companion_2.getSetMeasurePolicy())
                Updater.set_impl_2(nodeComposer5, currentCompositionLocalMap5, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals())
                val setCompositeKeyHash5 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
                if (nodeComposer5.inserting || nodeComposer5.rememberedValue() != currentCompositeKeyHash5) {
                    nodeComposer5.updateRememberedValue(currentCompositeKeyHash5)
                    nodeComposer5.apply(currentCompositeKeyHash5, setCompositeKeyHash5)
                }
                Updater.set_impl_2(nodeComposer5, materializeModifier5, ComposeUiNode.Companion_2.getSetModifier())

                ComposerKt.sourceInformationMarkerStart(composer, 276693656, "C79@3979L9:Column.kt#2w3rfo")
                val columnScope3: ColumnScope = ColumnScopeInstance.INSTANCE
                TextsKt.Text_oYpLDnI("Copy coupon code:", null, 0, 0, 0L, 0, 0L, false, null, composer, 6, 510)

                SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getSmall_D9Ej5fM()), composer, 6)
                TextsKt.Text_oYpLDnI(RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)?.externalRefId ?: "---", TypeKt.getH3(TypeKt.getTypography()), 0, 0, 0L, 0, 0L, false, null, composer, 0, 508)
                ComposerKt.sourceInformationMarkerEnd(composer)
                // Closes the coupon column node, then its three groups, then the same for the
                // enclosing Box. The order is the reverse of opening.
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                ComposerKt.sourceInformationMarkerEnd(composer)
                composer.endNode()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
                composer.endReplaceableGroup()
            }

            // Matches the start call made before the coupon check, so it runs on both paths.
            composer.endReplaceableGroup()

            SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM()), composer, 6)

            val modifier = PaddingKt.`padding_VpY3zN4$default`(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM(), 0f, 2, null)

            composer.startReplaceableGroup(733328855)
            ComposerKt.sourceInformation(composer, "CC(Box)P(2,1,3)71@3309L67,72@3381L130:Box.kt#2w3rfo")
            val rememberBoxMeasurePolicy3 = BoxKt.rememberBoxMeasurePolicy(Alignment.Companion_2.getTopStart(), false, composer, 0)
            composer.startReplaceableGroup(-1323940314)
            ComposerKt.sourceInformation(composer, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash6 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap6 = composer.currentCompositionLocalMap
            val materializeModifier6 = ComposedModifierKt.materializeModifier(composer, modifier)
            val constructor6 = ComposeUiNode.Companion_2.getConstructor()
            composer.startReplaceableGroup(-692256719)
            ComposerKt.sourceInformation(composer, "CC(ReusableComposeNode)P(1,2)372@13941L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor6)
            } else {
                composer.useNode()
            }
            val nodeComposer6 = Updater.constructor_impl(composer)
            Updater.set_impl_2(nodeComposer6, rememberBoxMeasurePolicy3, ComposeUiNode.Companion_2.getSetMeasurePolicy())
            Updater.set_impl_2(nodeComposer6, currentCompositionLocalMap6, ComposeUiNode.Companion_2.getSetResolvedCompositionLocals())
            val setCompositeKeyHash6 = ComposeUiNode.Companion_2.getSetCompositeKeyHash()
            if (nodeComposer6.inserting || nodeComposer6.rememberedValue() != currentCompositeKeyHash6) {
                nodeComposer6.updateRememberedValue(currentCompositeKeyHash6)
                nodeComposer6.apply(currentCompositeKeyHash6, setCompositeKeyHash6)
            }
            Updater.set_impl_2(nodeComposer6, materializeModifier6, ComposeUiNode.Companion_2.getSetModifier())

            ComposerKt.sourceInformationMarkerStart(composer, -1253629263, "C73@3426L9:Box.kt#2w3rfo")
            val boxScope3: BoxScope = BoxScopeInstance.INSTANCE
            val buttonReward = RewardUseScreenKt.`RewardUseScreen$lambda$0`(rewardDelegate)
            // The button label follows the coupon type. A null reward uses the standard label.
            val buttonText = if (buttonReward != null && buttonReward.isExternalCoupon) {
                "I’ve used this"
            } else {
                "USE REWARD"
            }
            composer.startReplaceableGroup(1618982084)
            ComposerKt.sourceInformation(composer, "CC(remember)P(1,2,3):Composables.kt#9igjgp")
            // Non-short-circuit `or` keeps all three changed() slot reads on every pass. The click
            // lambda is rebuilt if any one of them changed.
            val useChanged = composer.changed(rewardDelegate) or
                composer.changed(isConfirmUseDialogDelegate) or
                composer.changed(onClickUseReward)
            var onClickUse = composer.rememberedValue()
            if (useChanged || onClickUse == Composer.Companion_2.getEmpty()) {
                onClickUse = `RewardUseScreenKt$RewardUseScreen$3$1$4$2$3$1$1`(onClickUseReward, rewardDelegate, isConfirmUseDialogDelegate)
                composer.updateRememberedValue(onClickUse)
            }
            composer.endReplaceableGroup()
            // The button shows loading only when the state is exactly true. Null and false both
            // mean not loading.
            ButtonsKt.PrimaryButton1(buttonText, onClickUse as Function0<Unit>, false, RewardUseScreenKt.`RewardUseScreen$lambda$1`(isLoadingDelegate) == true, null, composer, 0, 20)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()

            SpacerKt.Spacer(SizeKt.height_3ABfNKs(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM()), composer, 6)
            // Closes the inner column node and its groups, then the details column node and its
            // groups.
            DividerKt.HorizontalDivider_9IZ8Weo(PaddingKt.`padding_VpY3zN4$default`(Modifier.Companion_2, DimensionKt.getDefaultDimensions().getMedium_D9Ej5fM(), 0f, 2, null), 0f, 0L, composer, 6, 6)
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            // Constraint helpers changed during this pass: let the layout re-measure.
            if (scope.helpersHashCode != helpersHashCode) {
                onHelpersChanged.invoke()
            }
        }
    }
}
