/*
 * Hosts the Compose UI: on creation the activity shows DungeonWorldApp wrapped in
 * DungeonWorldTheme.
 */
package com.torlaza.brandish

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.torlaza.brandish.ui.theme.DungeonWorldTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires the super call here, or the activity throws on creation.
        super.onCreate(savedInstanceState)

            setContent {
            DungeonWorldTheme {
                DungeonWorldApp()
            }
        }
    }
}
