/*
 * Builds a tabbed lab screen whose header, tab bar and framed panel show one of three demo pages
 * at a time. The selected tab id is the only state the tab bar and the panel share: the bar writes
 * it when a tab is tapped, and the panel renders that tab's content. The tab bar is laid over the
 * panel's top edge by padding the panel down and drawing the bar above it. The body and head pages
 * each call loadMockPaperDollAppearance from a coroutine and show the paper doll once it returns,
 * while the clothing page drives two selector widgets from local string state.
 */
package com.torlaza.brandish.labs

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.CharacterPaperDoll
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollSkinTones
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishSelector
import com.torlaza.brandish.ui.pixel.BrandishTab
import com.torlaza.brandish.ui.pixel.BrandishTabBar
import com.torlaza.brandish.ui.pixel.BrandishUiAtlas
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun UserInterfaceLabScreen(onBackClick: () -> Unit) {
    // Panel width feeds both the panel and the tab bar, so the two stay the same width and line up
    // as one frame.
    var panelWidth by remember { mutableFloatStateOf(320f) }
    var panelHeight by remember { mutableFloatStateOf(480f) }
    // Unlike the panel sizes, the tab choice uses rememberSaveable, so it survives configuration
    // changes such as rotation.
    var selectedTabId by rememberSaveable { mutableStateOf("body") }

    val backgroundColor = Color(0xFF5A5A58)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "UI Lab",
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
            Button(
                onClick = onBackClick,
                content = { Text("Back") }
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Tabs and Panels Area
        val tabs = remember {
            // The list is remembered, so the tab objects and their content lambdas are built once
            // rather than on every recomposition.
            listOf(
                BrandishTab(
                    id = "body",
                    activeIcon = BrandishUiAtlas.bodyMenuIconActive,
                    inactiveIcon = BrandishUiAtlas.bodyMenuIconInactive,
                    contentDescription = "Body",
                    content = { BodyPage() }
                ),
                BrandishTab(
                    id = "head",
                    activeIcon = BrandishUiAtlas.headMenuIconActive,
                    inactiveIcon = BrandishUiAtlas.headMenuIconInactive,
                    contentDescription = "Head",
                    content = { HeadPage() }
                ),
                BrandishTab(
                    id = "clothing",
                    activeIcon = BrandishUiAtlas.clothingMenuIconActive,
                    inactiveIcon = BrandishUiAtlas.clothingMenuIconInactive,
                    contentDescription = "Clothing",
                    content = { ClothingPage() }
                )
            )
        }
        
        // If the saved id matches no tab, the first tab is shown, so the panel always has content.
        // The initial "body" matches the first entry directly.
        val activeTab = tabs.find { it.id == selectedTabId } ?: tabs.first()

        // weight(1f) gives this box all the column height left below the header and spacer.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.TopCenter
        ) {
            // The panel is padded down by tabHeight minus tabOverlap: 128dp minus 32dp puts its
            // top at 96dp. The lower 32dp of the 128dp tab bar therefore sits over the panel's top
            // edge.
            val tabHeight = 128.dp
            // The tab bar comes after the panel in this box and also gets zIndex 1, so it draws
            // over the panel where the two overlap.
            val tabOverlap = 32.dp

            // Panel overlapped by tabs
            BrandishPanel(
                R.drawable.ui_spritesheet,
                modifier = Modifier
                    .padding(top = tabHeight - tabOverlap) // Tabs overlap the panel's top edge
                    .width(panelWidth.dp)
                    .height(panelHeight.dp),
                content = {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(24.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // Only the active page is composed. When another tab is chosen, the
                        // previous page leaves composition, and its remembered state, such as the
                        // loaded appearance, is rebuilt when that tab is opened again.
                        activeTab.content()
                    }
                }
            )

            // Tabs over the top edge of the panel
            BrandishTabBar(
                R.drawable.ui_spritesheet,
                tabs = tabs,
                selectedTabId = selectedTabId,
                onTabSelected = { selectedTabId = it },
                modifier = Modifier
                    .width(panelWidth.dp)
                    .height(tabHeight)
                    .align(Alignment.TopCenter)
                    .zIndex(1f)
            )
        }
    }
}

@Composable
fun BodyPage() {
    val context = LocalContext.current
    // Stays null until the loader returns, which keeps the doll out of the layout until then.
    var appearance by remember { mutableStateOf<PaperDollAppearance?>(null) }

    // With a Unit key the load runs once each time the page enters composition. The coroutine is
    // cancelled if the page leaves before loading finishes.
    LaunchedEffect(Unit) {
        appearance = loadMockPaperDollAppearance(context)
    }

    Column {
        // While the appearance is null, only the label below is shown.
        appearance?.let {
            CharacterPaperDoll(
                appearance = it,
                dollSize = 128.dp,
                viewerWidth = 172.dp,
                viewerHeight = 128.dp
            )
        }
        Text("Body Page", color = Color.White)
    }
}

@Composable
fun HeadPage() {
    val context = LocalContext.current
    var appearance by remember { mutableStateOf<PaperDollAppearance?>(null) }

    LaunchedEffect(Unit) {
        appearance = loadMockPaperDollAppearance(context)
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        appearance?.let {
            // Uses the same appearance as the body page but a taller 160 by 256dp viewer. The
            // offset shifts the doll 4dp left and 40dp down inside the viewer.
            CharacterPaperDoll(
                appearance = it,
                dollSize = 128.dp,
                viewerWidth = 160.dp,
                viewerHeight = 256.dp,
                dollOffset = DpOffset(x = (-4).dp, y = 40.dp)
            )
        }
        Spacer(Modifier.height(16.dp))
        Text("Portrait View (Zoomed)", color = Color.White, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun ClothingPage() {
    // The number is kept as a string and parsed with toInt on every click. The arrows set no
    // limits: pressing previous from "1" gives "0", and then "-1".
    var numericType by remember { mutableStateOf("1") }
    var hairStyle by remember { mutableStateOf("Windswept") }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        BrandishSelector(
            R.drawable.ui_spritesheet,
            label = "Numeric Type",
            value = numericType,
            onPrevious = { numericType = (numericType.toInt() - 1).toString() },
            onNext = { numericType = (numericType.toInt() + 1).toString() },
            displayWidth = 280.dp,
            displayHeight = 48.dp,
            arrowSize = 32.dp
        )

        BrandishSelector(
            R.drawable.ui_spritesheet,
            label = "Hair Style",
            value = hairStyle,
            onPrevious = {},
            onNext = {},
            displayWidth = 280.dp,
            displayHeight = 48.dp,
            arrowSize = 32.dp
        )

        Text("Clothing Page - Component Demos", color = Color.White, modifier = Modifier.padding(top = 24.dp))
    }
}

/**
 * Loads a baseline paper doll appearance used by the lab pages.
 */
suspend fun loadMockPaperDollAppearance(context: Context): PaperDollAppearance {
    // The four catalogs load one after another, each on the IO dispatcher, so disk work stays off
    // the main thread. The calling coroutine resumes after each load.
    val hairCatalog = withContext(Dispatchers.IO) {
        PaperDollHairCatalog.load(context)
    }
    val facialHairCatalog = withContext(Dispatchers.IO) {
        PaperDollFacialHairCatalog.load(context)
    }

    val expressionCatalog = withContext(Dispatchers.IO) {
        PaperDollExpressionCatalog.load(context)
    }
    val itemCatalog = withContext(Dispatchers.IO) {
        PaperDollItemCatalog.load(context)
    }
    // The body type is fixed, and hair, facial hair and expression choices are filtered to that
    // body type before any defaults are picked.
    val bodyType = PaperDollBodyType.BODY_1
    val hairStyles = hairCatalog.forBodyType(bodyType)
    val facialHairStyles = facialHairCatalog.forBodyType(bodyType)
    val expressions = expressionCatalog.forBodyType(bodyType)

    // Expression takes the first body-type match and otherwise falls back to a catalog lookup by
    // key. Hair and facial hair prefer the entry keyed "none", otherwise the first entry. first()
    // throws NoSuchElementException if the filtered list is empty.
    return PaperDollAppearance(
        bodyType = bodyType,
        skinTone = PaperDollSkinTones.medium,
        expressionStyle = expressions.firstOrNull() ?: expressionCatalog.get("expression1"),
        eyeColor = EyePalettes.get("brown"),
        hairStyle = hairStyles.firstOrNull { it.key == "none" } ?: hairStyles.first(),
        hairColor = HairPalettes.get("brown"),
        facialHairStyle = facialHairStyles.firstOrNull { it.key == "none" } ?: facialHairStyles.first(),
        facialHairColor = HairPalettes.get("brown"),
        equippedTorso = itemCatalog.get("basic_shirt"),
        equippedLegs = itemCatalog.get("basic_pants"),
        equippedFootwear = itemCatalog.get("basic_shoes")
    )
}
