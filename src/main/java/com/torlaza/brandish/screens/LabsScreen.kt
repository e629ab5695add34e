/*
 * Shows a stateless menu of lab entries, a title over one full-width button per lab plus a Back
 * button. Each button only calls the matching lambda passed in by the caller, so any navigation or
 * effect happens outside this screen.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state of its own, so recomposition only redraws the same layout, and a button tap does
 * nothing unless the caller's lambda acts.
 */
@Composable
fun LabsScreen(
    onWeaponLabClick: () -> Unit,
    onMapLabClick: () -> Unit,
    onPaperDollLabClick: () -> Unit,
    onColorLabClick: () -> Unit,
    onUiLabClick: () -> Unit,
    onZodiacLabClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Centers the whole group vertically but left-aligns its children, inside 24dp of padding on
    // every side.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Brandish Labs",
            style = MaterialTheme.typography.headlineLarge
        )
        // Keeps 24dp of space between the heading and the first button.
        Spacer(modifier = Modifier.height(24.dp))
        Button(
            onClick = onWeaponLabClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Weapon Lab")
        }
        // This 12dp gap appears only between Weapon Lab and Map Lab; the lab buttons after it sit
        // directly below one another.
        Spacer(modifier = Modifier.height(12.dp))
        Button(
            onClick = onMapLabClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Map Lab")
        }
        Button(
            onClick = onPaperDollLabClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Paper Doll Lab")
        }
        Button(
            onClick = onColorLabClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Color Lab")
        }
        Button(
            onClick = onUiLabClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("UI Lab")
        }
        Button(
            onClick = onZodiacLabClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Zodiac Lab")
        }
        // A wider 24dp gap sets Back apart from the lab buttons.
        Spacer(modifier = Modifier.height(24.dp))
        Button(
            onClick = onBackClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Back")
        }
    }
}
