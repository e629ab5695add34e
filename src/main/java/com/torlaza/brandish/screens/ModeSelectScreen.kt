/*
 * Draws a centered start menu inside a sprite-atlas panel: a logo with an overlaid label, then two
 * full-width buttons whose clicks go straight to the caller's callbacks. The screen keeps no state
 * of its own, so navigation is left to onPlayClick and onLabsClick. When a session token is
 * supplied, an extra text button copies it to the clipboard.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.torlaza.brandish.R
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import com.torlaza.brandish.ui.theme.DWColors

@Composable
fun ModeSelectScreen(
    sessionToken: String?,
    onPlayClick: () -> Unit,
    onLabsClick: () -> Unit
) {
    // Read here, in composable scope, because composition locals cannot be read inside the onClick
    // lambda that later uses the clipboard.
    val clipboardManager = LocalClipboardManager.current
    Box(
        modifier = Modifier.fillMaxSize().background(DWColors.screenBackground),
        contentAlignment = Alignment.Center
    ) {
        BrandishPanel(
            atlasResource = R.drawable.ui_spritesheet,
            modifier      = Modifier.fillMaxSize().padding(16.dp)
        ) {
            Column(
                modifier            = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed 180dp height bounds the logo, and ContentScale.Fit scales the image to
                // fit inside this box without cropping.
                Box(modifier = Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                    Image(
                        painter            = painterResource(id = R.drawable.brandish_logo),
                        contentDescription = "Brandish Logo",
                        modifier           = Modifier.fillMaxSize(),
                        contentScale       = ContentScale.Fit
                    )
                    // Aligned to the box's bottom center and lifted by 59dp of padding, so the
                    // label sits over the lower part of the logo area rather than below it.
                    Text(
                        text     = "Alpha v0.2.0",
                        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 59.dp),
                        color    = Color(0xFFE7D39B),
                        style    = MaterialTheme.typography.labelMedium
                    )
                }
                Spacer(modifier = Modifier.height(48.dp))
                // Both buttons share the same atlas, full width and 64dp height, so they render as
                // a matching pair.
                BrandishPressableButton(
                    atlasResource    = R.drawable.ui_spritesheet,
                    text             = "Play Brandish",
                    onClick          = onPlayClick,
                    modifier         = Modifier.fillMaxWidth().height(64.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                BrandishPressableButton(
                    atlasResource    = R.drawable.ui_spritesheet,
                    text             = "Labs & Debug",
                    onClick          = onLabsClick,
                    modifier         = Modifier.fillMaxWidth().height(64.dp)
                )
                // A null token hides both the spacer and the button, so the layout gains the 32dp
                // gap only when a token exists.
                if (sessionToken != null) {
                    Spacer(Modifier.height(32.dp))
                    // The clipboard call takes an AnnotatedString, and the smart cast from the
                    // null check lets the non-null token be wrapped directly.
                    TextButton(onClick = { clipboardManager.setText(AnnotatedString(sessionToken)) }) {
                        Text("Copy Token")
                    }
                }
            }
        }
    }
}
