package com.torlaza.brandish.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.ui.pixel.BrandishClassIconAtlas
import com.torlaza.brandish.ui.pixel.BrandishSprite
import com.torlaza.brandish.ui.theme.DWColors

// Body of the class details card: the class name, category,
// unique feature and the stat growth weights.
@Composable
fun ClassDetailsPanelContent(
    selectedClass: CharacterClassResult,
    className: String,
    description: String,
    featureName: String?,
    featureDesc: String?
) {
    // The panel scrolls vertically, so long descriptions and feature text stay reachable instead
    // of being clipped by fillMaxSize. The scroll position is remembered across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon comes from the class icon sheet, located through the atlas by the class's
            // iconSpriteKey.
            BrandishSprite(
                resId = R.drawable.brandish_class_icons,
                source = BrandishClassIconAtlas.getIcon(selectedClass.iconSpriteKey),
                modifier = Modifier.size(64.dp),
                padding = 2.dp
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(className, color = Color.White, style = MaterialTheme.typography.titleLarge)
                Text(selectedClass.classCategory, color = DWColors.gold, style = MaterialTheme.typography.labelMedium)
            }
        }

        Spacer(Modifier.height(12.dp))
        Text(description, color = Color(0xFFAAAABB), style = MaterialTheme.typography.bodyMedium)

        // The feature block, including its spacer, appears only when both name and description are
        // non-null; if either is null the whole section is skipped and the weights follow the
        // description directly.
        if (featureName != null && featureDesc != null) {
            Spacer(Modifier.height(16.dp))
            Text("Unique Feature: $featureName", color = DWColors.gold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Text(featureDesc, color = Color(0xFFAAAABB), style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(16.dp))
        Text("Stat Growth Weights", color = Color.White, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        // The six stats are listed in this fixed order, each with its weight shown as the profile
        // supplies it.
        val w = selectedClass.statProfile.weights
        StatWeightRow("Strength",     w.strength)
        StatWeightRow("Vitality",     w.vitality)
        StatWeightRow("Dexterity",    w.dexterity)
        StatWeightRow("Perception",   w.perception)
        StatWeightRow("Intelligence", w.intelligence)
        StatWeightRow("Charisma",     w.charisma)
    }
}
