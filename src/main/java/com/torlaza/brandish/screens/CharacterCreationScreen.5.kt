package com.torlaza.brandish.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.network.CharacterClassResult

// Name-entry step of the character creation screen: the hero name field,
// its status line and the create and back actions.

@Composable
private fun SelectNameStep(
    selectedClass: CharacterClassResult,
    characterName: String,
    nameStatus: String?,
    canCreate: Boolean,
    onNameChange: (String) -> Unit,
    onRandomNameClick: () -> Unit,
    onCreateClick: () -> Unit,
    onBackToAppearanceClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Name Your Hero", color = Color.White, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight gives the field all width left over after the spacer and the Randomize
            // button at its natural size.
            OutlinedTextField(
                value = characterName,
                onValueChange = onNameChange,
                modifier = Modifier.weight(1f),
                label = { Text("Character Name") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedLabelColor = Color(0xFF6750A4),
                    unfocusedLabelColor = Color(0xFFAAAABB)
                )
            )
            Spacer(Modifier.width(8.dp))
            Button(onClick = onRandomNameClick) { Text("Randomize") }
        }

        // A null or blank status drops both the spacer and the text, so no empty gap is left under
        // the field.
        if (!nameStatus.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            // Status color is chosen by text alone: any message containing "✓" shows green and
            // every other message shows amber, so a success message without that mark appears as a
            // warning.
            Text(nameStatus, color = if (nameStatus.contains("✓")) Color(0xFF87E6A5) else Color(0xFFE0B060))
        }

        Spacer(Modifier.height(24.dp))

        // This step does no name checks of its own; the caller decides through canCreate whether
        // creation is allowed.
        Button(
            onClick = onCreateClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = canCreate
        ) {
            Text("Create Character")
        }

        TextButton(onClick = onBackToAppearanceClick, modifier = Modifier.fillMaxWidth()) {
            Text("Back", color = Color.LightGray)
        }
    }
}
