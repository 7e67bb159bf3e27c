/*
 * Renders a swipeable carousel of announcement posters, with a gradient strip and a page-indicator
 * row laid over the bottom of it. If the list is null or empty, nothing is drawn. One remembered
 * pager state feeds both the pager and the indicator, so the gold dot follows whichever page is
 * showing. Tapping a poster passes that announcement's id to the caller's callback, which decides
 * what happens next.
 */
package com.norlelio.mall.trx.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.norlelio.mall.trx.manager_mall.Announcement
import com.norlelio.mall.trx.ui.theme.MallTRXAndroidTheme
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesDarkGrey
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

/**
 * The opt-in is needed because the accompanist pager APIs are marked experimental. Each poster
 * fills the width at aspect ratio 0.75, so a 360dp-wide screen gives a 480dp-tall page. Glide
 * loads the image at 1170 by 1560 pixels, which is the same 3:4 shape.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun  Announcements(list:List<Announcement>?, onClickAnnouncement: (String) -> Unit){
    // A null or empty list composes nothing, so no pager state is created and the callback can
    // never fire.
    if(!list.isNullOrEmpty()) {
        // This state survives recomposition and is read by both the pager and the indicator dots,
        // which keeps them in step.
        val state = rememberPagerState()

        // ConstraintLayout lets the gradient and the indicator overlap the pager's bottom edge.
        // The pager has no constraints of its own, so it sits at the top-start corner.
        ConstraintLayout(
            modifier = Modifier
        ) {

            // These references are used only by the two overlay boxes. The pager is not given a
            // reference.
            val (imageGrandient, posterPager) = createRefs()



            // call function HorizontalPager()
            HorizontalPager(
                // set count as list.size
                count = list.size,
                state = state,
            ) { pageIndex ->
                // Since count is same as list.size,
                // list[] can be accessed with pageIndex
                GlideImage(
                    imageModel = { list.toMutableList()[pageIndex].imageUrl },
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.75f)
                        .clickable {
                            // The page index is always valid here because the pager's count is
                            // list.size.
                            onClickAnnouncement(list.toMutableList()[pageIndex].id)
                        },
                    requestOptions = {
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(1170, 1560)
                            .centerCrop()
                    },
                    imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
                )
            }


            // This box is declared after the pager, so it is drawn on top of it. It fades from a
            // fixed color at the top into the theme's dark background over the poster's bottom
            // 80dp.
            Box(
                Modifier
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0x12 * 0x10000 + 0x12 * 0x100 + 0x12),
                                MallTRXAndroidTheme.colors.darkThemeBG
                            )
                        )
                    )
                    .constrainAs(imageGrandient) {
                        // It is pinned to the bottom and spans the full width.
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .height(80.dp)
                    .fillMaxWidth()
            )


            // The indicator is declared after the gradient, so the dots are drawn above it. The
            // bottom padding lifts the dots off the edge.
            Box(
                modifier = Modifier
                    .constrainAs(posterPager) {
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .padding(bottom = defaultDimensions.medium)
            ) {
                // pager indicator
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter)
                ) {
                    // One dot is drawn per page. For example, with 3 announcements and currentPage
                    // 1, the second dot is gold and the other two are grey.
                    repeat(state.pageCount) {

                        // chose color based on page index
                        val color =
                            if (state.currentPage == it) gold else greyTonesDarkGrey

                        // modifier for each dot
                        Box(
                            modifier = Modifier
                                .padding(4.7.dp)
                                .clip(CircleShape)
                                .background(color)
                                .size(8.5.dp)
                        )
                    }
                }
            }


        }
    }
}
