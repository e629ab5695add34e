/*
 * Renders a character dashboard: a full-screen sprite panel with the character's name, a subtitle
 * and two navigation buttons centered vertically, plus a delete button pinned to the bottom. One
 * remembered flag is the only local state. The bottom button sets it, and it decides whether a
 * confirmation dialog is drawn. Navigation and deletion go out only through the callbacks passed
 * in, and the delete callback fires only after the user confirms in that dialog.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import com.torlaza.brandish.ui.theme.DWColors

/**
 * The screen neither navigates nor deletes anything itself. Each button hands its action to the
 * matching callback. The dialog flag uses remember, not rememberSaveable, so it falls back to
 * false whenever this composition is recreated.
 */
@Composable
fun HomeScreen(
    characterName: String,
    onAdventureClick: () -> Unit,
    onBackClick: () -> Unit,
    onConfirmDelete: () -> Unit
) {
    // State to control the dialog visibility
    var showDeleteDialog by remember { mutableStateOf(false) }

    // The dialog is declared after the panel as a sibling inside this outer Box, so its visibility
    // is independent of the panel's layout.
    Box(modifier = Modifier.fillMaxSize().background(DWColors.screenBackground), contentAlignment = Alignment.TopStart) {  //outer color

        // Main content container
        BrandishPanel(
            atlasResource = R.drawable.ui_spritesheet,
            modifier = Modifier.fillMaxSize().padding(16.dp),
        ) {
            // A Box is needed here so the centered Column and the bottom-anchored delete button
            // can share the same area. Box's align modifier is only available inside a BoxScope.
            // Tall content in the Column can overlap the delete button, since nothing reserves
            // space for it.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {  // content to be filled

                // Centered title and navigation buttons
                Column(
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = characterName,
                        color = Color.White,
                        style = MaterialTheme.typography.headlineLarge
                    )

                    // This subtitle colour is the same one used for the dialog body text, keeping
                    // secondary text consistent.
                    Text(
                        text = "Character Dashboard",
                        color = Color(0xFFAAAABB),
                        style = MaterialTheme.typography.labelLarge
                    )

                    // There are 48dp between the title block and the first button and 16dp between
                    // the two navigation buttons.
                    Spacer(modifier = Modifier.height(48.dp))

                    // Buttons use the BrandishPressableButton logic
                    BrandishPressableButton(
                        atlasResource = R.drawable.ui_spritesheet,
                        text = "Adventure",
                        onClick = onAdventureClick,
                        modifier = Modifier.fillMaxWidth()
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    BrandishPressableButton(
                        atlasResource = R.drawable.ui_spritesheet,
                        text = "Go Back",
                        onClick = onBackClick,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Delete Button Anchored at the Bottom
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 24.dp, end = 24.dp,bottom = 24.dp),
                ) {
                    // This button only raises the flag. The next recomposition then shows the
                    // dialog, so one tap here never deletes anything.
                    BrandishPressableButton(
                        atlasResource = R.drawable.ui_spritesheet,
                        text = "Delete Character",
                        onClick = { showDeleteDialog = true }, // Trigger the dialog
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }
        }

        // The dialog exists only while the flag is true. A tap outside it or the back action calls
        // onDismissRequest, which clears the flag.
        if (showDeleteDialog) {
            AlertDialog(
                onDismissRequest = { showDeleteDialog = false },
                title = {
                    Text("Confirm")
                },
                text = {
                    Text("You are about to delete $characterName, are you sure you want to do this? This action cannot be undone.")
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showDeleteDialog = false
                            onConfirmDelete()
                        }
                    ) {
                        // The confirm handler clears the flag before calling onConfirmDelete, so
                        // the dialog closes whatever the callback then does.
                        Text("Delete")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = { showDeleteDialog = false }
                    ) {
                        // Cancel only clears the flag and never reaches onConfirmDelete, the same
                        // as dismissing the dialog from outside.
                        Text("Cancel")
                    }
                },
                containerColor = Color(0xFF191922),
                titleContentColor = Color.White,
                textContentColor = Color(0xFFAAAABB)
            )
        }
    }
}
