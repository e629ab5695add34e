package com.torlaza.brandish.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishTab
import com.torlaza.brandish.ui.pixel.BrandishTabBar
import com.torlaza.brandish.ui.pixel.BrandishUiAtlas

// The appearance step: a panel holding the doll editor, with the tab bar overlapping its top edge.
@Composable
private fun AppearanceStep(
    appearance: PaperDollAppearance,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
    onConfirmAppearanceClick: () -> Unit,
    onBackToClassClick: () -> Unit,
) {
    val context = LocalContext.current
    // Each catalog is loaded once per composition instead of on every recomposition. With no key,
    // a new context does not trigger a reload.
    val hairCatalog = remember { PaperDollHairCatalog.load(context) }
    val facialHairCatalog = remember { PaperDollFacialHairCatalog.load(context) }
    val expressionCatalog = remember { PaperDollExpressionCatalog.load(context) }

    // Must equal one of the tab ids below. Plain remember resets the selection to "body" when this
    // step leaves composition or the activity is recreated.
    var selectedTabId by remember { mutableStateOf("body") }

    // Remembered so the tab bar gets the same list on each recomposition. Ids here must match the
    // strings used in selectedTabId.
    val characterCreationTabs = remember {
        listOf(
            BrandishTab(
                id = "body",
                activeIcon = BrandishUiAtlas.bodyMenuIconActive,
                inactiveIcon = BrandishUiAtlas.bodyMenuIconInactive,
                label = "Body",
            ) {
            },
            BrandishTab(
                id = "head",
                activeIcon = BrandishUiAtlas.headMenuIconActive,
                inactiveIcon = BrandishUiAtlas.headMenuIconInactive,
                label = "Head",
            ) {
            },
            BrandishTab(
                id = "clothing",
                activeIcon = BrandishUiAtlas.clothingMenuIconActive,
                inactiveIcon = BrandishUiAtlas.clothingMenuIconInactive,
                label = "Clothing",
            ) {
            },
        )
    }

    // Top padding is zero so the tab bar sits flush with the top edge.
    Column(
        modifier = Modifier.fillMaxSize().padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Panel starts below the tab bar (128.dp) minus a 32.dp overlap.
            BrandishPanel(
                R.drawable.ui_spritesheet,
                modifier = Modifier.padding(top = 96.dp).fillMaxSize(),
            ) {
                // The appearance is not stored here; every edit goes up through
                // onAppearanceChange.
                AppearancePanelContent(
                    appearance = appearance,
                    expressionCatalog = expressionCatalog,
                    hairCatalog = hairCatalog,
                    facialHairCatalog = facialHairCatalog,
                    onAppearanceChange = onAppearanceChange,
                    selectedTabId = selectedTabId,
                    onBackToClassClick = onBackToClassClick,
                    onConfirmAppearanceClick = onConfirmAppearanceClick,
                )
            }
            // Declared after the panel and raised with zIndex(1f), so the tab bar draws over the
            // 32.dp strip where the panel's top edge runs under it. Without this the panel would
            // cover the bottom of the tabs.
            BrandishTabBar(
                R.drawable.ui_spritesheet,
                tabs = characterCreationTabs,
                selectedTabId = selectedTabId,
                onTabSelected = { selectedTabId = it },
                modifier = Modifier.fillMaxWidth().height(128.dp).align(Alignment.TopCenter).zIndex(1f),
            )
        }
    }
}
