package com.torlaza.brandish

import android.util.Base64
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.json.JSONObject

@Composable
private fun StartupStatusScreen(message: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Brandish",
            style = MaterialTheme.typography.headlineLarge
        )

        Spacer(modifier = Modifier.height(16.dp))

        CircularProgressIndicator()

        Spacer(modifier = Modifier.height(16.dp))

        Text(text = message)
    }
}

@Composable
private fun UpdateDialog(
    update: UpdateInfo,
    forceUpdate: Boolean,
    onDownloadClick: () -> Unit,
    onContinueClick: () -> Unit
) {
    AlertDialog(
        onDismissRequest = {
            if (!forceUpdate) {
                onContinueClick()
            }
        },
        title = {
            Text("Update Available")
        },
        text = {
            Text(
                text = buildString {
                    append("A new Brandish build is available.\n\n")
                    append("Version: ${update.versionName}\n\n")
                    append(update.releaseNotes)
                }
            )
        },
        confirmButton = {
            Button(onClick = onDownloadClick) {
                Text("Download")
            }
        },
        dismissButton = {
            // A forced update offers no way to skip it
            if (!forceUpdate) {
                OutlinedButton(onClick = onContinueClick) {
                    Text("Later")
                }
            }
        }
    )
}

@Composable
fun InventoryScreen(onBackClick: () -> Unit) {
    TODO("Not yet implemented")
}

@Composable
fun CharacterScreen(
    onBackClick: () -> Unit
) {
}

// Decodes the payload segment of the token; the signature is not checked.
fun decodeGoogleIdToken(idToken: String): JSONObject {
    val parts = idToken.split(".")
    if (parts.size < 2) {
        throw IllegalArgumentException("Invalid Google ID token")
    }

    val payload = parts[1]
    val decodedBytes = Base64.decode(
        payload,
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
    )
    val decodedJson = String(decodedBytes, Charsets.UTF_8)

    return JSONObject(decodedJson)
}
