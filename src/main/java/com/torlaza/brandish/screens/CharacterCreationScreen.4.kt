package com.torlaza.brandish.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton

// Class-selection step: a framed panel holding a title, the class grid,
// the details panel and the back and confirm buttons.
@Composable
private fun SelectClassStep(
    classes: List<CharacterClassResult>,
    selectedClass: CharacterClassResult,
    onClassSelected: (CharacterClassResult) -> Unit,
    onConfirmClassClick: () -> Unit,
    onBackClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        BrandishPanel(R.drawable.ui_spritesheet, Modifier.fillMaxSize()) {
            // The 24dp inner padding keeps the text and controls inset from the panel's frame. The
            // outer Box adds a separate 16dp margin around the whole panel.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp)
            ) {
                Text(
                    text = "Choose a Class",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium
                )

                Spacer(modifier = Modifier.height(12.dp))

                // The grid and the details panel share, by weight, whatever height is left after
                // the title, spacers and buttons take their fixed sizes. With 500dp left, the grid
                // gets 200dp.
                ClassGrid(
                    classes,
                    selectedClass,
                    onClassSelected,
                    Modifier
                        .fillMaxWidth()
                        .weight(0.4f)
                )

                Spacer(modifier = Modifier.height(12.dp))

                // This takes the other 60% (300dp in the same example). It always gets a
                // selection, because selectedClass is non-null.
                ClassDetailsPanel(
                    selectedClass,
                    Modifier
                        .fillMaxWidth()
                        .weight(0.6f)
                )

                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Both buttons have weight 1f, so they split the row evenly after the 16dp
                    // gap.
                    BrandishPressableButton(
                        R.drawable.ui_spritesheet,
                        "Back",
                        onBackClick,
                        Modifier.weight(1f)
                    )
                    BrandishPressableButton(
                        R.drawable.ui_spritesheet,
                        "Confirm",
                        onConfirmClassClick,
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
