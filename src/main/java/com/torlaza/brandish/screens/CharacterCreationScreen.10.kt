package com.torlaza.brandish.screens

import android.graphics.BitmapFactory
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import com.torlaza.brandish.ui.pixel.BrandishSelector

/**
 * Birthday day step: the caller owns birthDay and receives every change through
 * onBirthDaySelected, so the shown value only updates once the caller passes a new birthDay back
 * in.
 */
@Composable
internal fun birthdayDayStepContent(
    monthName: String,
    birthDay: Int,
    onBirthDaySelected: (Int) -> Unit,
    selectedZodiacId: String,
    onBackClick: () -> Unit,
    onConfirmBirthdayDayClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Zodiac Constellation box
        Box(
            modifier = Modifier
                .size(160.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.4f)),
            contentAlignment = Alignment.Center
        ) {
            val context = LocalContext.current
            // The drawable is looked up by a name built from selectedZodiacId, and getIdentifier
            // returns 0 when no drawable has that name.
            val constResId = context.resources.getIdentifier("zodiac_constellation_$selectedZodiacId", "drawable", context.packageName)
            // With no matching drawable, nothing is drawn and the dark box stays empty instead of
            // failing.
            if (constResId != 0) {
                // Keyed on the resource id, so the bitmap is decoded once per constellation, not
                // on every recomposition, and is decoded again when the zodiac changes.
                val constBitmap = remember(constResId) {
                    BitmapFactory.decodeResource(context.resources, constResId).asImageBitmap()
                }
                Canvas(modifier = Modifier.fillMaxSize()) {
                    drawZodiacBitmap(constBitmap, this)
                }
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        Text(
            text = "Born in $monthName",
            style = MaterialTheme.typography.headlineSmall,
            color = Color.White
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Birth Day Selector
        BrandishSelector(
            spriteSheetId = R.drawable.ui_spritesheet,
            label = "Birth Day",
            value = birthDay.toString(),
            onPrevious = remember(onBirthDaySelected, birthDay) { { selectBirthDay(onBirthDaySelected, birthDay) } },
            onNext = remember(onBirthDaySelected, birthDay) { { selectBirthDayAndNotify(onBirthDaySelected, birthDay) } },
            width = 120.dp
        )

        Spacer(modifier = Modifier.height(48.dp))

        // Nav Buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Both buttons take weight 1f, so Back and Next split the row width equally after the
            // 16.dp gap.
            BrandishPressableButton(
                spriteSheetId = R.drawable.ui_spritesheet,
                label = "Back",
                onClick = onBackClick,
                modifier = Modifier.weight(1f)
            )

            BrandishPressableButton(
                spriteSheetId = R.drawable.ui_spritesheet,
                label = "Next",
                onClick = onConfirmBirthdayDayClick,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
