/*
 * Shows a map sign's message in a modal dialog over a fixed-size background image, with a Close
 * button and, when canDelete is true, a Delete button. The popup keeps no state of its own.
 * Closing and deleting are only reported through the callbacks, so the caller decides when to stop
 * showing it.
 */
package com.torlaza.brandish.ui.theme

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.torlaza.brandish.R
import com.torlaza.brandish.map.objects.MapSign

@Composable
fun SignPopup(
    sign: MapSign,
    canDelete: Boolean,
    onDelete: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog or pressing back calls onDismiss, the same callback the Close
    // button uses.
    Dialog(onDismissRequest = onDismiss) {
        // Inner padding keeps the text inside the popup background image.
        Box(
            modifier = Modifier.size(300.dp, 240.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null content description makes accessibility services skip this background image.
            Image(
                painter = painterResource(R.drawable.sign_popup),
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
            // The 300dp width minus 44dp on each side leaves 212dp for the message and buttons.
            // The 240dp height minus 70dp and 42dp leaves 128dp.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 44.dp, end = 44.dp, top = 70.dp, bottom = 42.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = sign.message,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(12.dp))
                Button(onClick = onDismiss) { Text("Close") }
                // Delete only calls onDelete and does not also dismiss, so closing the popup after
                // a delete is up to the caller.
                if (canDelete) {
                    Spacer(Modifier.height(8.dp))
                    Button(onClick = onDelete) { Text("Delete") }
                }
            }
        }
    }
}
