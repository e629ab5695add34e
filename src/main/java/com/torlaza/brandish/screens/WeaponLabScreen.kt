/*
 * Builds a Jetpack Compose weapon selection screen that can switch to a sword duel panel.
 * WeaponLabScreen owns two remembered states: the highlighted attack mode and the launched lab
 * mode. WeaponSelector receives the highlighted mode and reports selection and launch through
 * callbacks. WeaponButton draws each choice filled or outlined, depending on whether it matches
 * the highlighted mode. Launching Sword replaces the whole screen with SwordDuelPanel until its
 * back callback clears the launched mode.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.torlaza.brandish.screens.combat.SwordDuelPanel
import com.torlaza.brandish.weapons.AttackMode

@Composable
fun WeaponLabScreen(
    onBackClick: () -> Unit
) {
    // Starts on Sword so one weapon is always highlighted; remember keeps the value across
    // recompositions.
    var attackMode by remember { mutableStateOf(AttackMode.Sword) }
    // Null means no lab panel is open, so the selector is shown.
    var activeLabMode by remember { mutableStateOf<AttackMode?>(null) }

    // Only Sword is checked here, so launching any other mode sets activeLabMode but still draws
    // the selector below.
    if (activeLabMode == AttackMode.Sword) {
        SwordDuelPanel(
            onBack = { activeLabMode = null }
        )
        // Returning early skips the selector column so the duel panel fills the screen; its onBack
        // sets activeLabMode back to null, which recomposes to the selector.
        return
    }

    // verticalScroll lets the column scroll when its content is taller than the available height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Weapon Testing Lab",
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold
        )

        // Selecting only updates attackMode, while launching copies it into activeLabMode, so
        // picking a weapon alone never leaves this screen.
        WeaponSelector(
            attackMode = attackMode,
            onSelected = { attackMode = it },
            onLaunchWeapon = { mode -> activeLabMode = mode }
        )

        Button(onClick = onBackClick) {
            Text("Back")
        }
    }
}

@Composable
fun WeaponSelector(
    attackMode: AttackMode,
    onSelected: (AttackMode) -> Unit,
    onLaunchWeapon: (AttackMode) -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text("Choose Weapon", fontWeight = FontWeight.Bold)

            // Three rows of two buttons each; the weight(1f) in WeaponButton splits each row's
            // width evenly between its pair.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                WeaponButton("Sword", AttackMode.Sword, attackMode, onSelected)
                WeaponButton("Dagger", AttackMode.Dagger, attackMode, onSelected)
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                WeaponButton("Bow", AttackMode.Bow, attackMode, onSelected)
                WeaponButton("Crossbow", AttackMode.Crossbow, attackMode, onSelected)
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The Pistol label maps to AttackMode.Gun.
                WeaponButton("Pistol", AttackMode.Gun, attackMode, onSelected)
                WeaponButton("Spell", AttackMode.Spell, attackMode, onSelected)
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Launches whichever mode is currently highlighted, as passed in through attackMode.
            Button(
                onClick = { onLaunchWeapon(attackMode) },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Launch Weapon Mode")
            }
        }
    }
}

/**
 * The RowScope receiver is needed for Modifier.weight. Both branches call onSelected with the same
 * mode and differ only in style, so tapping the already selected button sends the same value
 * again.
 */
@Composable
fun RowScope.WeaponButton(label: String, mode: AttackMode, selectedMode: AttackMode, onSelected: (AttackMode) -> Unit) {
    if (mode == selectedMode) {
        Button(onClick = { onSelected(mode) }, modifier = Modifier.weight(1f)) {
            Text(label)
        }
    } else {
        OutlinedButton(onClick = { onSelected(mode) }, modifier = Modifier.weight(1f)) {
            Text(label)
        }
    }
}
