/*
 * Draws a category as a tappable item in two forms: a circular logo with its title below, and a
 * rounded text pill for sub-categories. Neither keeps any state. The caller passes whether the
 * item is selected and receives the category's code through onClickCategory when it is tapped. The
 * highlight only moves when the caller redraws with the new selection.
 */
package com.norlelio.mall.trx.directory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.norlelio.mall.trx.manager_mall.Category
import com.norlelio.mall.trx.ui.components.Text
import com.norlelio.mall.trx.ui.theme.body2
import com.norlelio.mall.trx.ui.theme.darkThemeTile
import com.norlelio.mall.trx.ui.theme.defaultDimensions
import com.norlelio.mall.trx.ui.theme.gold
import com.norlelio.mall.trx.ui.theme.greyTonesWhite
import com.norlelio.mall.trx.ui.theme.tag
import com.norlelio.mall.trx.ui.theme.typography
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage

@Composable
fun CategoryButton(
        category : Category,
        isSelected: Boolean,
        onClickCategory: (categoryRef: String) -> Unit
){
    // Sizes scale with screen width in dp. On a 360dp screen the outer circle is 360 × 0.1493 ≈
    // 53.7dp and the logo is 360 × 0.1338 ≈ 48.2dp, leaving about 2.8dp on each side where the
    // selection ring is drawn.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // Both branches use the same size, so selecting an item adds only the 3dp white ring and does
    // not shift neighbouring items.
    val selectedModifier = if(isSelected){
        Modifier
            .width(screenWidth.times(0.1493).dp)
            .aspectRatio(1f)
            .clip(CircleShape)
            .border(3.dp, greyTonesWhite, CircleShape)
    } else {
        Modifier
            .width(screenWidth.times(0.1493).dp)
            .aspectRatio(1f)
            .clip(CircleShape)
    }
    Column(horizontalAlignment = Alignment.CenterHorizontally){
        Box(modifier = selectedModifier, contentAlignment = Alignment.Center){
            // Only the logo is clickable; taps on the ring area or the title do nothing. Glide
            // caches both the original and the transformed image on disk, and the gold background
            // shows wherever no image is drawn over it.
            GlideImage(
                imageModel = { category.logoUrl },
                modifier = Modifier
                    .width(screenWidth.times(0.1338).dp)
                    .aspectRatio(1f)
                    .clip(CircleShape)
                    .background(gold)
                    .clickable {
                               onClickCategory(category.code)
                    },
                imageOptions = ImageOptions(contentScale = ContentScale.Crop, contentDescription = ""),
                requestOptions = { RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop() },
            )
        }
        Spacer(modifier = Modifier.height(defaultDimensions.extraSmall))
        // A missing title shows as "---". The fixed 72dp width and single line keep every label
        // the same width under its circle.
        Text(text = category.title ?: "---", style = typography.body2, maxLines = 1, textAlign = TextAlign.Center, modifier = Modifier.width(72.dp))
    }
}

@Composable
fun SubCategoryButton(
    category : Category,
    isSelected: Boolean,
    onClickCategory: (categoryRef: String) -> Unit
){
    val screenWidth = LocalConfiguration.current.screenWidthDp.toFloat()
    // The pill sizes itself to its text, and the whole pill is the tap target. Selection swaps the
    // colours: a white background with dark gray text when selected, and the dark tile background
    // with white text otherwise.
    Box(modifier = Modifier
        .clip(RoundedCornerShape(14.dp))
        .background(if (isSelected) greyTonesWhite else darkThemeTile)
        .clickable {
            onClickCategory(category.code)
        }
    , contentAlignment = Alignment.Center){
        // The title is uppercased, and a missing title shows as "---".
        Text(text = category.title?.uppercase() ?: "---",
            style = typography.tag,
            maxLines = 1,
            textAlign = TextAlign.Center,
            color = if (isSelected) Color.DarkGray else greyTonesWhite,
            modifier = Modifier.padding(horizontal = defaultDimensions.small,
                vertical = defaultDimensions.extraSmall)
        )
    }
}
