/*
 * Shows a sign-in screen with a title, a tagline and a Google sign-in button, behind a modal
 * early-access notice. A local demoAccepted flag links the two parts. The dialog shows while the
 * flag is false, and the button stays disabled until the flag is true and the caller's enabled
 * flag is also true. Pressing the dialog's button is the only way the flag changes.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The caller's enabled flag only narrows when the button works, and onGoogleLoginClick is invoked
 * only from that button.
 */
@Composable
fun LoginScreen(
    onGoogleLoginClick: () -> Unit,
    onGuestClick: () -> Unit,
    enabled: Boolean = true
) {
    // The flag starts false each time this screen enters composition. It is held with remember
    // rather than saved state, so the notice appears again after the screen is recreated.
    var demoAccepted by remember { mutableStateOf(false) }

    if (!demoAccepted) {
        // The dialog is composed alongside the Column, so the screen content renders behind it.
        AlertDialog(
            onDismissRequest = { /* modal — only the button closes this */ },
            title = {
                Text(
                    "Early Access Demo",
                    style = MaterialTheme.typography.titleMedium
                )
            },
            text = {
                Text(
                    "Brandish is currently in early testing and development. " +
                            "You may experience bugs or balance issues.\n\n" +
                            "Fishing and some other features present in the code " +
                            "are not yet available in-game and will be introduced in future updates.\n\n" +
                            "There is no guarantee the final release will be free or subscription-based. " +
                            "No items or data purchased within this demo will carry over to the full release.\n\n" +
                            "Please keep these points in mind and report issues to the developers."
                )
            },
            confirmButton = {
                Button(onClick = { demoAccepted = true }) {
                    // Setting demoAccepted triggers a recomposition that removes the dialog and
                    // enables the button in the same pass.
                    Text("I Understand")
                }
            }
        )
    }

    // The content is centred vertically with start alignment.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Brandish",
            style = MaterialTheme.typography.headlineLarge
        )
        Spacer(Modifier.height(8.dp))
        Text(
            "A real-world GPS action RPG.",
            style = MaterialTheme.typography.bodyLarge
        )

        Spacer(Modifier.height(32.dp))

        // For example, enabled=true with demoAccepted=false leaves the button disabled.
        Button(
            onClick = onGoogleLoginClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled && demoAccepted
        ) {
            Text("Continue with Google")
        }

    }
}
