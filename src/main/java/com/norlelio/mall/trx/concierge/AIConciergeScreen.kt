/*
 * Drives a step-by-step trip planner: the screen observes every answer list, the current step, the
 * recommendation, the shop locations and the save state from AIConciergeViewModel, and it redraws
 * whenever any of them changes. The step index picks the stage. An index below
 * recommendationQuestions.size shows that section's questions with a NEXT button, an index equal
 * to the size shows a loading panel, and size + 1 shows the finished plan with its suggested
 * shops. Each question is drawn by OptionsSection, or by OptionsSectionWithSubOptions when any of
 * its options carries a sub-question. Taps go back to the view model through optionSelected or
 * subOptionSelected. Stage changes, retry and saving go through helper functions that are given
 * the view model.
 */
package com.norlelio.mall.trx.concierge

import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.ComponentRegistry
import coil.ImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest
import coil.size.Size
import com.melviren.trx.models.RecommendationWho
import com.norlelio.mall.trx.analyics.Analytics
import com.norlelio.mall.trx.ui.components.Fields
import com.norlelio.mall.trx.ui.components.HorizontalDivider
import com.norlelio.mall.trx.ui.components.HtmlText
import com.norlelio.mall.trx.ui.components.NavigationBar
import com.norlelio.mall.trx.ui.components.PrimaryButton1
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body1
import com.norlelio.mall.trx.ui.theme.body1Bold
import com.norlelio.mall.trx.ui.theme.darkThemeBG
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.h3
import com.norlelio.mall.trx.ui.theme.shapes
import com.norlelio.mall.trx.ui.theme.typography
import com.norlelio.mall.trx.R

/**
 * Full planner screen. The three callbacks go to the caller: onClickBack and onClickSaved come
 * from the top bar, and onClickShop gets the id of a tapped suggested shop. All other behaviour is
 * read from, or passed to, the view model.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AIConciergeScreen(
    onClickBack: () -> Unit,
    onClickShop: (String) -> Unit,
    onClickSaved: () -> Unit
) {
    // Reads the name of the function that encloses the anonymous object through reflection, so the
    // tracked screen name follows this function's name without a string literal. Because it sits
    // in the composable body, it runs each time this body recomposes.
    Analytics.trackScreenView(object{}.javaClass.enclosingMethod?.name)

    // viewModel() scopes the instance to the nearest ViewModelStoreOwner, so the answers and the
    // step survive recomposition and configuration changes.
    val viewModel: AIConciergeViewModel = viewModel()
    val scrollState = rememberScrollState()
    // Each observeAsState value stays null until its LiveData first emits, so every reader below
    // handles null explicitly or compares with true or false.
    val selectedOptionsDuration = viewModel.selectedDuration.observeAsState()
    val selectedOptionsWhen = viewModel.selectedWhen.observeAsState()
    val selectedOptionsWho = viewModel.selectedWho.observeAsState()
    val selectedOptionsFamilies = viewModel.selectedFamilies.observeAsState()
    val intentionFlags = viewModel.selectedIntention.observeAsState()
    val selectedOptionsShopping = viewModel.selectedShopping.observeAsState()
    val selectedOptionsDining = viewModel.selectedDining.observeAsState()
    val currentSectionIndex = viewModel.currentSectionIndex.observeAsState()
    val recommendation = viewModel.recommendation.observeAsState()
    val locations = viewModel.locations.observeAsState()
    val nextButtonEnabled = viewModel.isNextEnabled.observeAsState()
    val isSaving = viewModel.isSaving.observeAsState()

    val context = LocalContext.current

    Scaffold(
        topBar = {
            NavigationBar(
                screenTitle = "Plan My TRX Trip",
                onClickBack = onClickBack,
                rightText = if (currentSectionIndex.value == recommendationQuestions.size) "" else "Saved",
                rightTextColor = greyTonesWhite,
                isEnabledRightText = true,
                onClickRightText = onClickSaved,
                )
        },
        bottomBar = {
            if (currentSectionIndex.value!! < recommendationQuestions.size) {
                // Shown only on question stages. The loading and result stages have no bottom
                // button.
                Box (modifier = Modifier
                    .padding(horizontal = defaultDimensions.medium)
                    .padding(bottom = defaultDimensions.medium)) {
                    // The button is enabled only when isNextEnabled is exactly true. A null value,
                    // before the first emission, counts as disabled.
                    PrimaryButton1(
                        label = "NEXT",
                        onClick = { onNextClick(viewModel, currentSectionIndex) },
                        isEnabled = nextButtonEnabled.value == true
                    )
                }
            }
        },
        containerColor = darkThemeBG
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(top = paddingValues.calculateTopPadding())
                .fillMaxSize()
                .verticalScroll(scrollState)
        ) {
            // Horizontal padding for the question and loading stages. The result stage further
            // down sits outside this column and pads each of its own blocks.
            Column (modifier = Modifier
                .padding(horizontal = defaultDimensions.medium)
            )
            {
                Spacer(Modifier.height(defaultDimensions.medium))

                // The introduction line appears only on the first section.
                if (currentSectionIndex.value == 0) {
                    Text(
                        text = "Let our AI concierge create a personalised plan for your visit in just a few taps."
                    )
                    Spacer(Modifier.height(defaultDimensions.medium))
                }

                // Walks every section but draws only the one whose position matches the step. For
                // example, a step of 2 draws recommendationQuestions[2] and nothing else, and a
                // step of size or size + 1 matches no section.
                for ((i, curSection) in recommendationQuestions.withIndex()) {
                    if (currentSectionIndex.value == i) {
                        // The in-content Back chip appears from the second section onward. On
                        // section 0 the only way out is the top bar's back action.
                        if (currentSectionIndex.value!! > 0) {
                            // The modifier order is background, then clip, then clickable, then
                            // padding. This keeps the ripple inside the rounded shape and puts the
                            // inner padding inside the touch area.
                            Row(
                                modifier = Modifier
                                    .padding(end = defaultDimensions.small)
                                    .padding(bottom = defaultDimensions.small)
                                    .background(
                                        color = darkThemeTile,
                                        shape = shapes.medium
                                    )
                                    .clip(shape = shapes.medium)
                                    .clickable {
                                               goBack(viewModel)
                                    }
                                    .padding(defaultDimensions.small),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.ic_left_arrow),
                                    contentDescription = "Left arrow",
                                    tint = greyTonesWhite
                                )
                                Spacer(Modifier.width(width = defaultDimensions.extraSmall))
                                Text(text = "Back")
                            }
                        }
                        // Draws each question of the current section in order, each followed by a
                        // medium spacer.
                        curSection.questions.forEach { curQuestion ->
                            // hide the families question when the "who" answers exclude families
                            if (curQuestion.type == QuestionType.FAMILIES) {
                                // Comparing with false skips the families question only when a
                                // "who" list exists and lacks FAMILY. While that list is still
                                // null, the question is shown. For example, ["COUPLE"] hides it,
                                // ["FAMILY"] shows it, and null shows it.
                                if (selectedOptionsWho.value?.contains(RecommendationWho.FAMILY.name) == false) {
                                    // return@forEach ends only this lambda call, so it acts like
                                    // continue and the remaining questions still render.
                                    return@forEach // skip
                                }
                            }

                            // True as soon as one option has a subQuestion. The loop breaks at the
                            // first one found, and that single flag switches the whole question to
                            // the sub-option layout.
                            var willThereAreOptionsWithSubOptions = false

                            for (x in curQuestion.options) {
                                if (x.subQuestion != null) {
                                    willThereAreOptionsWithSubOptions = true
                                    break
                                }
                            }

                            // This is an exhaustive when over QuestionType, so adding an enum
                            // value will not compile until it is mapped here. OTHER reads the
                            // dining list, the same list that is passed as selectedDining below.
                            val selectedCodes = when (curQuestion.type) {
                                QuestionType.DURATION -> selectedOptionsDuration.value
                                QuestionType.WHEN -> selectedOptionsWhen.value
                                QuestionType.WHO -> selectedOptionsWho.value
                                QuestionType.FAMILIES -> selectedOptionsFamilies.value
                                QuestionType.INTENTION -> intentionFlags.value
                                QuestionType.SHOPPING -> selectedOptionsShopping.value
                                QuestionType.OTHER -> selectedOptionsDining.value
                            }

                            if (willThereAreOptionsWithSubOptions) {
                                // Sub-option questions report taps with the question type through
                                // subOptionSelected. Both the shopping and dining lists are passed
                                // so that nested choices can show their selection.
                                OptionsSectionWithSubOptions(
                                    question = curQuestion,
                                    selectedOptionCodes = selectedCodes,
                                    selectedShopping = selectedOptionsShopping.value,
                                    selectedDining = selectedOptionsDining.value,
                                    onClickOption = { option, type -> viewModel.subOptionSelected(option, type) },
                                )
                            }
                            else {
                                // Plain questions report the whole question together with the
                                // tapped option through optionSelected.
                                OptionsSection(
                                    title = curQuestion.title,
                                    options = curQuestion.options,
                                    selectedOptionCodes = selectedCodes,
                                    onClickOption = { option -> viewModel.optionSelected(curQuestion, option) }
                                )
                            }

                            Spacer(Modifier.height(defaultDimensions.medium))
                        }
                    }
                }

                // Loading stage: index == size, which is one past the last section. No question
                // loop body matches here.
                if (currentSectionIndex.value == recommendationQuestions.size) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(top = defaultDimensions.large * 4),
                        contentAlignment = Alignment.Center
                    ) {
                        Box(
                            modifier = Modifier
                                .background(
                                    color = darkThemeTile,
                                    shape = shapes.medium
                                )
                                .padding(defaultDimensions.large),
                            contentAlignment = Alignment.Center
                        ) {
                            Column (
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Icon(
                                    painter = painterResource(id = R.drawable.im_robot),
                                    contentDescription = "Robot",
                                    modifier = Modifier.size(size = 48.dp),
                                    tint = greyTonesWhite
                                )

                                Spacer(Modifier.height(defaultDimensions.medium))

                                Text(text = "Personalising your plan")

                                Spacer(Modifier.height(defaultDimensions.large))

                                // animated GIFs need ImageDecoder on API 28+ and the GIF decoder below it
                                val imageLoader = ImageLoader.Builder(context)
                                    .components(
                                        ComponentRegistry.Builder().apply {
                                            if (Build.VERSION.SDK_INT >= 28) {
                                                add(ImageDecoderDecoder.Factory())
                                            } else {
                                                add(GifDecoder.Factory())
                                            }
                                        }.build()
                                    )
                                    .build()

                                // Size.ORIGINAL decodes the GIF at its own pixel size. The 9.dp
                                // height modifier then scales it for display, and imageLoader
                                // supplies the animated decoder chosen above.
                                Image(
                                    painter = rememberAsyncImagePainter(
                                        ImageRequest.Builder(context)
                                            .data(R.drawable.gif_loading_dots)
                                            .size(Size.ORIGINAL)
                                            .build(),
                                        imageLoader
                                    ),
                                    contentDescription = null,
                                    modifier = Modifier.height(9.dp)
                                )
                            }
                        }
                    }
                }
            }

            // Result stage: index == size + 1. It is a sibling of the padded column above, so each
            // block below adds its own horizontal padding.
            if (currentSectionIndex.value == recommendationQuestions.size +1) {

                Row (
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = defaultDimensions.medium),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This Back chip calls goToPreviousSection rather than goBack. Here clickable
                    // comes after the inner padding and there is no clip, so the touch area covers
                    // only the arrow and the label.
                    Row(
                        modifier = Modifier
                            .padding(end = defaultDimensions.small)
                            .padding(bottom = defaultDimensions.small)
                            .background(
                                color = darkThemeTile,
                                shape = shapes.medium
                            )
                            .padding(defaultDimensions.small)
                            .clickable { goToPreviousSection(viewModel) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_left_arrow),
                            contentDescription = "Left arrow",
                            tint = greyTonesWhite
                        )
                        Spacer(Modifier.width(width = defaultDimensions.extraSmall))
                        Text(text = "Back")
                    }
                    // Holds the retry icon and the bookmark control. Each is clickable only on its
                    // own icon.
                    Row(
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            modifier = Modifier.clickable { retryRecommendation(viewModel) },
                            painter = painterResource(id = R.drawable.ic_retry),
                            contentDescription = "Retry",
                            tint = greyTonesWhite
                        )
                        Spacer(Modifier.width(defaultDimensions.small))
                        // The states are checked in order. An active save shows a spinner in place
                        // of any bookmark. Otherwise a saved plan shows the filled bookmark, which
                        // unsaves it, and anything else, including a null recommendation, shows
                        // the outline bookmark, which saves it.
                        if (isSaving.value == true) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                color = greyTonesWhite,
                                strokeWidth = 2.dp,
                            )
                        }
                        else if (recommendation.value?.isSaved == true) {
                            // Image instead of Icon, so the active bookmark keeps the drawable's
                            // own colours with no tint.
                            Image(
                                modifier = Modifier.clickable { unsaveRecommendation(viewModel) },
                                painter = painterResource(id = R.drawable.ic_bookmark_active),
                                contentDescription = "Book mark active",
                            )
                        }
                        else {
                            Icon(
                                modifier = Modifier.clickable { saveRecommendation(viewModel) },
                                painter = painterResource(id = R.drawable.ic_bookmark),
                                contentDescription = "Book mark",
                                tint = greyTonesWhite
                            )
                        }
                    }
                }

                Column (
                    modifier = Modifier
                        .padding(horizontal = defaultDimensions.medium)
                        .background(
                            color = darkThemeTile,
                            shape = shapes.medium
                        )
                        .padding(defaultDimensions.medium)
                ) {
                    // Weights 9 and 1 split the row. The title takes nine tenths of the width and
                    // wraps there, and the robot icon sits right-aligned in the last tenth.
                    Row (
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Falls back to a generic heading when there is no recommendation or no
                        // title.
                        Text(
                            modifier = Modifier.weight(9f),
                            text = recommendation.value?.title ?: "Your personalised trip plan",
                            style = typography.h3
                        )

                        Box(
                            modifier = Modifier.weight(1f),
                            contentAlignment = Alignment.CenterEnd
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.im_robot),
                                contentDescription = "Robot",
                                modifier = Modifier.size(size = 18.dp),
                                tint = greyTonesDarkGrey
                            )
                        }
                    }
                    Spacer(Modifier.height(defaultDimensions.medium))

                    // takeIf turns both a null and an empty executive summary into "---". The
                    // writeup below is checked only for null, so an empty writeup renders as empty
                    // text.
                    val html = recommendation.value?.executive?.takeIf { it.isNotEmpty() } ?: "---"

                    // The tile colour is passed both as a Compose colour and as its resource id,
                    // so the HTML block matches the card behind it.
                    HtmlText(
                        html = html,
                        textStyle = typography.body1,
                        htmlBackgroundColor = darkThemeTile,
                        htmlBackgroundColorResId = R.color.darkThemeTile,
                        paddingHorizontal = defaultDimensions.small,
                        paddingVertical = 0.dp
                    )

                    HorizontalDivider()
                    Spacer(Modifier.height(defaultDimensions.medium))

                    Text(
                        text = recommendation.value?.writeup ?: "---"
                    )
                }
                Spacer(Modifier.height(defaultDimensions.large))

                Row (
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = defaultDimensions.medium),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "Suggested Shops",
                        style = typography.body1Bold
                    )
                }
                Spacer(Modifier.height(defaultDimensions.small))

                // Each shop id is looked up by a linear search of the location map's values. An
                // unknown id still renders a row with "---" for the title and floor, and tapping
                // it still sends that id to onClickShop. A null shop list renders no rows.
                recommendation.value?.shops?.forEach { curShop ->
                    val curLocation = locations.value?.values?.firstOrNull { it.id == curShop }

                    Fields(
                        title = curLocation?.title ?: "---",
                        value = curLocation?.floorNumber ?: "---",
                        titleTextStyle = typography.body1Bold,
                        isHideArrow = true,
                        isClickable = true,
                        onFieldClick = { onClickShop(curShop) }
                    )

                }
                Spacer(Modifier.height(defaultDimensions.large))
            }
        }
    }
}

/**
 * Draws one question as a tile: an optional title row with a robot icon, then a wrapping row of
 * chips, one per option. A chip is gold when its code is in selectedOptionCodes, and tapping it
 * passes the Option to onClickOption.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OptionsSection(
    title: String?,
    options: List<Option>,
    selectedOptionCodes: List<String>?,
    onClickOption: (Option) -> Unit
) {
    Column (
        modifier = Modifier
            .background(
                color = darkThemeTile,
                shape = shapes.medium
            )
            .padding(horizontal = defaultDimensions.medium)
            .padding(
                top = defaultDimensions.medium,
                bottom = defaultDimensions.small
            )
    ) {
        // A null title drops the whole header row and its spacer, so the chips start right at the
        // tile's top padding.
        title?.let {
            Row (
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    modifier = Modifier.weight(9f),
                    text = it,
                    style = typography.h3
                )

                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.im_robot),
                        contentDescription = "Robot",
                        modifier = Modifier.size(size = 18.dp),
                        tint = greyTonesDarkGrey
                    )
                }
            }
            Spacer(Modifier.height(defaultDimensions.small))
        }

        FlowRow(
            modifier = Modifier.fillMaxWidth()
        ) {
            options.forEach { option ->
                val selected = selectedOptionCodes?.contains(option.code) == true
                Box(
                    modifier = Modifier
                        .padding(end = defaultDimensions.small)
                        .padding(bottom = defaultDimensions.small)
                        .background(
                            color = if (selected) gold else darkThemeBG,
                            shape = shapes.medium
                        )
                        .clip(shape = shapes.medium)
                        .clickable {
                            onClickOption(option)
                        }
                        .padding(defaultDimensions.small)
                ) {
                    Text(
                        text = option.title
                    )
                }
            }
        }
    }
}

/**
 * Draws a question whose options can open nested choices. Options are stacked one per row at full
 * width. A selected option expands underneath with content from subOptionsContent, which receives
 * the shopping and dining lists and the same callback. Every tap reports the question's type along
 * with the option.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OptionsSectionWithSubOptions(
    question: Question,
    selectedOptionCodes: List<String>?,
    selectedShopping: List<String>?,
    selectedDining: List<String>?,
    onClickOption: (Option, QuestionType) -> Unit
) {
    Column (
        modifier = Modifier
            .background(
                color = darkThemeTile,
                shape = shapes.medium
            )
            .padding(horizontal = defaultDimensions.medium)
            .padding(
                top = defaultDimensions.medium,
                bottom = defaultDimensions.small
            )
    ) {
        question.title?.let {
            Row (
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    modifier = Modifier.weight(9f),
                    text = it,
                    style = typography.h3
                )

                Box(
                    modifier = Modifier.weight(1f),
                    contentAlignment = Alignment.CenterEnd
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.im_robot),
                        contentDescription = "Robot",
                        modifier = Modifier.size(size = 18.dp),
                        tint = greyTonesDarkGrey
                    )
                }
            }
            Spacer(Modifier.height(defaultDimensions.small))
        }

        // maxItemsInEachRow = 1 turns the flow row into a vertical stack, so each option and its
        // expansion get the full width.
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            maxItemsInEachRow = 1,
        ) {
            question.options.forEach { curOption ->

                val selected = selectedOptionCodes?.contains(curOption.code) == true

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = defaultDimensions.small)
                        .padding(bottom = defaultDimensions.small)
                        .background(
                            color = if (selected) gold else darkThemeBG,
                            shape = shapes.medium
                        )
                        .clip(shape = shapes.medium)
                        .clickable {
                            // The question's type is passed along so the receiver can tell which
                            // answer list the option belongs to.
                            onClickOption(curOption, question.type)
                        }
                        .padding(defaultDimensions.small)
                ) {
                    Text(
                        text = curOption.title
                    )
                }

                // Nested choices are composed only while their parent option is selected.
                // Deselecting the parent removes them from the layout.
                if (selected) {

                    // subOptionsContent is called during composition and returns the content block
                    // for this flow row. It is given the parent option, both selection lists and
                    // the same tap callback.
                    FlowRow(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = defaultDimensions.small),
                        content = subOptionsContent(
                            curOption,
                            selectedShopping,
                            selectedDining,
                            onClickOption
                        )
                    )
                }
            }
        }
    }
}
