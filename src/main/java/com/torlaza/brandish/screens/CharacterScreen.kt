/*
 * Shows a read-only character sheet built from values held on Session: the hero's name, class
 * display name, level, base damage and an optional class icon. The class name comes from a
 * string-resource key looked up at runtime, with fallbacks when no matching resource exists. The
 * screen writes no state, and the Back button only invokes the callback supplied by the caller.
 */
package com.torlaza.brandish.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.torlaza.brandish.R
import com.torlaza.brandish.player.Session
import com.torlaza.brandish.ui.pixel.BrandishClassIconAtlas
import com.torlaza.brandish.ui.pixel.BrandishSprite
import com.torlaza.brandish.ui.theme.DWColors

@Composable
fun CharacterScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    // Resolve class display name by resource key if present
    val classDisplayNameKey = Session.classDisplayNameKey
    // Keyed on the class key, so the getIdentifier lookup runs again only when that key changes,
    // not on every recomposition.
    val classNameRes = remember(classDisplayNameKey) {
        if (Session.classDisplayNameKey != null) {
            val resId = context.resources.getIdentifier(
                Session.classDisplayNameKey, "string", context.packageName
            )
            // getIdentifier returns 0 when no string resource has that name; mapping 0 to null
            // sends the code down the plain-text fallback below.
            if (resId != 0) resId else null
        } else {
            null
        }
    }
    val classDisplayName = if (classNameRes != null) {
        // Reached only when a resource id was found, so stringResource is always given an id that
        // exists.
        stringResource(classNameRes)
    } else {
        // There are two fallbacks: a key that is set but has no matching resource is shown as the
        // raw key text, while a null key shows "Unknown Hero".
        Session.classDisplayNameKey ?: "Unknown Hero"
    }
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = DWColors.screenBackground
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Character",
                color = Color.White,
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(modifier = Modifier.height(16.dp))
            // A fixed dark container colour is used instead of a theme colour, so the card stands
            // out against the screen background.
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF191922))
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Icon
                    if (Session.classIconSpriteKey != null) {
                        val icon = BrandishClassIconAtlas.getIcon(Session.classIconSpriteKey!!)
                        // Draws one cell of the class icon atlas, chosen by the sprite key, at a
                        // fixed 48dp square.
                        BrandishSprite(
                            atlasResource = R.drawable.brandish_class_icons,
                            sprite = icon,
                            modifier = Modifier.size(48.dp)
                        )
                        // This spacer sits inside the icon branch, so when there is no icon the
                        // text starts right at the card's inner padding with no gap.
                        Spacer(modifier = Modifier.width(16.dp))
                    }
                    // Character info
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = Session.characterName ?: "Unknown Hero",
                            color = Color.White,
                            style = MaterialTheme.typography.titleLarge
                        )
                        Text(
                            text = classDisplayName,
                            color = Color(0xFFAAAABB)
                        )
                        // A null level is displayed as level 1, so a session without a level still
                        // shows a number.
                        Text(
                            text = "Level ${Session.level ?: 1}",
                            color = Color.White
                        )
                        // Base damage uses the same default of 1 when it is null.
                        Text(
                            text = "Base Damage: ${Session.baseDamage ?: 1}",
                            color = Color.White
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The button only forwards the click to onBackClick; any navigation away from this
            // screen happens in the caller.
            Button(
                onClick = onBackClick,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Back")
            }
        }
    }
}
