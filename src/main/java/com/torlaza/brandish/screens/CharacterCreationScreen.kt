/*
 * Draws a multi-step character creation wizard in Jetpack Compose and turns user input into
 * callbacks; it holds none of the wizard's data itself. CharacterCreationScreen chooses one step
 * composable from creationStep and hands it the caller's values and callbacks, so each edit goes
 * up as an event and comes back down as new parameters. The appearance step builds each new
 * PaperDollAppearance with copy-based helpers and sends the whole object up through
 * onAppearanceChange. The zodiac step keeps only view state (drag offset, zoom, twinkle frame) and
 * makes a sign tappable only once dragging has brought it near the screen centre. The class and
 * zodiac panels look strings and drawables up by name at runtime and fall back to raw keys or to
 * nothing when a resource is missing.
 */
package com.torlaza.brandish.screens

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.torlaza.brandish.R
import com.torlaza.brandish.controllers.audio.SfxController
import com.torlaza.brandish.graphics.palettes.DyePalettes
import com.torlaza.brandish.graphics.palettes.EyePalette
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalette
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.CharacterPaperDoll
import com.torlaza.brandish.graphics.paperdoll.ClothingEditor
import com.torlaza.brandish.graphics.paperdoll.HairEditor
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionStyle
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairStyle
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairStyle
import com.torlaza.brandish.graphics.paperdoll.PaperDollSkinTones
import com.torlaza.brandish.graphics.paperdoll.SkinEditor
import com.torlaza.brandish.graphics.paperdoll.SkinTone
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import com.torlaza.brandish.network.CharacterClassResult
import com.torlaza.brandish.ui.pixel.BrandishClassIconAtlas
import com.torlaza.brandish.ui.pixel.BrandishIconButton
import com.torlaza.brandish.ui.pixel.BrandishPanel
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import com.torlaza.brandish.ui.pixel.BrandishSelector
import com.torlaza.brandish.ui.pixel.BrandishSprite
import com.torlaza.brandish.ui.pixel.BrandishTab
import com.torlaza.brandish.ui.pixel.BrandishTabBar
import com.torlaza.brandish.ui.pixel.BrandishUiAtlas
import com.torlaza.brandish.ui.pixel.PixelAnimatedSprite
import com.torlaza.brandish.ui.theme.DWColors
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.delay

/**
 * The character creation wizard: Class -> Appearance -> Zodiac -> BirthdayDay -> Identity. It shows
 * the step of [creationStep]; the caller owns every value and moves the wizard through the
 * callbacks. onStepNext and onStepBack go to the step after and before the current one (each
 * step's Next or Confirm button and its Back button). onSkipToClass to onSkipToIdentity go
 * straight to their step; no step offers such a jump, so none is called here. onBack leaves
 * creation (Back on the class step), onRandomName asks for a random name (Randomize on the name
 * step) and onCreateCharacter creates the character (Create Character).
 */
@Composable
fun CharacterCreationScreen(
    creationStep: CharacterCreationStep,
    name: String,
    nameStatus: String?,
    canCreateCharacter: Boolean,
    classes: List<CharacterClassResult>,
    selectedClass: CharacterClassResult,
    appearance: PaperDollAppearance,
    selectedZodiacId: String?,
    birthDay: Int,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
    onClassChange: (CharacterClassResult) -> Unit,
    onZodiacChange: (String?) -> Unit,
    onBirthDayChange: (Int) -> Unit,
    onStepBack: () -> Unit,
    onStepNext: () -> Unit,
    onSkipToClass: () -> Unit,
    onSkipToAppearance: () -> Unit,
    onSkipToZodiac: () -> Unit,
    onSkipToBirthdayDay: () -> Unit,
    onSkipToIdentity: () -> Unit,
    onNameChange: (String) -> Unit,
    onBack: () -> Unit,
    onRandomName: () -> Unit,
    onCreateCharacter: () -> Unit,
) {
    // The screen background fills the whole area behind whichever step is shown, so a step that
    // draws no panel of its own, such as the name or birthday step, still sits on this colour.
    Box(modifier = Modifier.fillMaxSize().background(DWColors.screenBackground)) {
        when (creationStep) {
            // On this step Back calls onBack, which leaves creation, rather than onStepBack. The
            // class step is the only one that does this.
            CharacterCreationStep.Class -> SelectClassStep(
                classes = classes,
                selectedClass = selectedClass,
                onClassSelected = onClassChange,
                onConfirmClassClick = onStepNext,
                onBackClick = onBack,
            )
            CharacterCreationStep.Appearance -> AppearanceStep(
                appearance = appearance,
                onAppearanceChange = onAppearanceChange,
                onConfirmAppearanceClick = onStepNext,
                onBackToClassClick = onStepBack,
            )
            // The zodiac step gets the selection, which may be null, and reports changes through
            // onZodiacChange. Its own Back button clears the selection before it steps back.
            CharacterCreationStep.Zodiac -> ZodiacDiscoveryStep(
                selectedZodiacId = selectedZodiacId,
                onZodiacSelected = onZodiacChange,
                onConfirmZodiacClick = onStepNext,
                onBackClick = onStepBack,
            )
            // A null zodiac id becomes an empty id through orEmpty. monthName is the sign's
            // display name as zodiacName resolves it, so the heading reads "Born in" followed by
            // that name.
            CharacterCreationStep.BirthdayDay -> birthdayDayStepContent(
                monthName = zodiacName(selectedZodiacId.orEmpty()),
                birthDay = birthDay,
                onBirthDaySelected = onBirthDayChange,
                selectedZodiacId = selectedZodiacId.orEmpty(),
                onBackClick = onStepBack,
                onConfirmBirthdayDayClick = onStepNext,
            )
            // canCreateCharacter only enables or disables the Create button. Checking the name,
            // and setting nameStatus, is the caller's job.
            CharacterCreationStep.Identity -> SelectNameStep(
                selectedClass = selectedClass,
                characterName = name,
                nameStatus = nameStatus,
                canCreate = canCreateCharacter,
                onNameChange = onNameChange,
                onRandomNameClick = onRandomName,
                onCreateClick = onCreateCharacter,
                onBackClick = onStepBack,
            )
        }
    }
}

// The sign's name from zodiac_name_<id>, or the id in capitals when that string is absent.
@Composable
private fun zodiacName(zodiacId: String): String {
    val context = LocalContext.current
    // getIdentifier resolves a resource by its built name at runtime and returns 0 when no such
    // string exists, so the id can come from data without a matching compile-time constant.
    val resId = context.resources.getIdentifier("zodiac_name_$zodiacId", "string", context.packageName)
    // Fallback example: with no zodiac_name_the_iron_boar string, the id "the_iron_boar" becomes
    // "THE IRON BOAR". The same rule appears again in zodiacInfoColumn.
    return if (resId != 0) stringResource(resId) else zodiacId.replace("_", " ").uppercase()
}

// The appearance step: a panel holding the doll editor, with the tab bar overlapping its top edge.
@Composable
private fun AppearanceStep(
    appearance: PaperDollAppearance,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
    onConfirmAppearanceClick: () -> Unit,
    onBackToClassClick: () -> Unit,
) {
    val context = LocalContext.current
    // The three catalogs are loaded once, when this step enters composition, and are kept while it
    // stays composed. remember has no keys here, so nothing reloads them during the step.
    val hairCatalog = remember { PaperDollHairCatalog.load(context) }
    val facialHairCatalog = remember { PaperDollFacialHairCatalog.load(context) }
    val expressionCatalog = remember { PaperDollExpressionCatalog.load(context) }

    // The tab choice lives in this step and not in the caller. It starts at "body" again whenever
    // the wizard leaves the appearance step and comes back to it.
    var selectedTabId by remember { mutableStateOf("body") }

    // The tab ids must match the strings that AppearancePanelContent compares selectedTabId
    // against: "body", "head" and "clothing". Any other id would show the preview with no editor.
    val characterCreationTabs = remember {
        listOf(
            BrandishTab(
                id = "body",
                activeIcon = BrandishUiAtlas.bodyMenuIconActive,
                inactiveIcon = BrandishUiAtlas.bodyMenuIconInactive,
                contentDescription = "Body",
            ) {
            },
            BrandishTab(
                id = "head",
                activeIcon = BrandishUiAtlas.headMenuIconActive,
                inactiveIcon = BrandishUiAtlas.headMenuIconInactive,
                contentDescription = "Head",
            ) {
            },
            BrandishTab(
                id = "clothing",
                activeIcon = BrandishUiAtlas.clothingMenuIconActive,
                inactiveIcon = BrandishUiAtlas.clothingMenuIconInactive,
                contentDescription = "Clothing",
            ) {
            },
        )
    }

    // The top padding is zero so the tab bar can sit flush with the top of the screen. The other
    // sides keep 16.dp.
    Column(
        modifier = Modifier.fillMaxSize().padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The panel and the tab bar share this Box. The tab bar is aligned to TopCenter and drawn
        // over the panel's top edge.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Panel starts below the tab bar (128.dp) minus a 32.dp overlap.
            BrandishPanel(
                R.drawable.ui_spritesheet,
                modifier = Modifier.padding(top = 96.dp).fillMaxSize(),
            ) {
                // AppearancePanelContent receives the selected tab id but cannot change it. Only
                // the tab bar's onTabSelected writes selectedTabId.
                AppearancePanelContent(
                    modifier = Modifier.fillMaxSize(),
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
            // The 128.dp height must agree with the panel's 96.dp top padding for the 32.dp
            // overlap to work. zIndex(1f) keeps the bar drawn above the panel where they overlap.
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

// The appearance step: the paper-doll preview, the editor for whichever tab is selected,
// and the back and next buttons.
@Composable
private fun AppearancePanelContent(
    modifier: Modifier,
    expressionCatalog: PaperDollExpressionCatalog,
    hairCatalog: PaperDollHairCatalog,
    facialHairCatalog: PaperDollFacialHairCatalog,
    appearance: PaperDollAppearance,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
    // The tab bar's selection, held by AppearanceStep above.
    selectedTabId: String,
    onBackToClassClick: () -> Unit,
    onConfirmAppearanceClick: () -> Unit,
) {

    // BoxWithConstraints is used so that CharacterCreationCompactWarning can read maxHeight from
    // its scope.
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The warning is placed first in the Box, so the scrolling Column and the button row are
        // drawn on top of it.
        CharacterCreationCompactWarning()

        Box(modifier = Modifier.fillMaxSize()) {

            // The 100.dp bottom padding keeps the scrolling content clear of the button row. That
            // row is laid over the same Box at BottomCenter and is not stacked below this Column.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 100.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {

                    // The head tab shows the doll at 256.dp, twice the usual size, inside the same
                    // 128×172 viewer and shifted by (-4, 32) dp. The other tabs show it at 128.dp
                    // with no offset.
                    if(selectedTabId == "head"){
                        CharacterPaperDoll(
                            appearance = appearance,
                            viewerWidth = 128.dp,
                            viewerHeight = 172.dp,
                            dollSize = 256.dp,
                            dollOffset = DpOffset(-4.dp, 32.dp),
                            plaqueText =  "Preview"
                        )
                    }
                    else{
                        CharacterPaperDoll(
                            appearance = appearance,
                            viewerWidth = 128.dp,
                            viewerHeight = 172.dp,
                            dollSize = 128.dp,
                            plaqueText =  "Preview"
                        )
                    }




                    // randomizeAppearance (below) draws a new body, face, hair and clothing dyes.
                    BrandishIconButton(
                        atlasResource = R.drawable.ui_spritesheet,
                        sprite = BrandishUiAtlas.randomSelectIcon,
                        onClick = {
                            randomizeAppearance(appearance, expressionCatalog, hairCatalog, facialHairCatalog, onAppearanceChange)
                        },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 8.dp),
                        onPlaySound = ::onRandomizePress,
                        onLongClick = { context ->
                            Toast.makeText(context, "Randomly Select Appearance and Class", Toast.LENGTH_SHORT).show()
                        },
                    )
                }

                // This spacer separates the preview area from the editor of the selected tab.
                Spacer(modifier = Modifier.height(24.dp))

                // Each editor builds a new appearance from the current one and passes it to
                // onAppearanceChange. None of them changes state here; the caller must feed the
                // result back through the appearance parameter.
                when (selectedTabId) {
                    "body" -> SkinEditor(
                        bodyType = appearance.bodyType,
                        skinTone = appearance.skinTone,
                        expressions = expressionCatalog.forBodyType(appearance.bodyType),
                        expressionStyle = appearance.expressionStyle,
                        eyeColor = appearance.eyeColor,
                        onBodyTypeChange = { newBodyType ->
                            val hairForType =
                                hairCatalog.forBodyType(newBodyType)

                            val facialHairForType =
                                facialHairCatalog.forBodyType(newBodyType)

                            val expressionsForType =
                                expressionCatalog.forBodyType(newBodyType)

                            onAppearanceChange(
                                appearance
                                    .withBodyType(newBodyType)
                                    .copy(
                                        hairStyle =
                                            if (
                                                appearance.hairStyle in
                                                hairForType
                                            ) {
                                                // A style survives a body-type change only if it
                                                // equals an entry in the new body type's list. This
                                                // lambda compares with `in`, that is equals, while
                                                // the internal onBodyTypeChange further down matches
                                                // by key and prefers a "none" preset.
                                                appearance.hairStyle
                                            } else {
                                                // first() needs the catalog to hold at least one
                                                // hair style for the new body type. On an empty list
                                                // it throws NoSuchElementException. The same holds
                                                // for the facial hair and expression lists below.
                                                hairForType.first()
                                            },
                                        facialHairStyle =
                                            if (
                                                appearance.facialHairStyle in
                                                facialHairForType
                                            ) {
                                                appearance.facialHairStyle
                                            } else {
                                                facialHairForType.first()
                                            },
                                        expressionStyle =
                                            if (
                                                appearance.expressionStyle in
                                                expressionsForType
                                            ) {
                                                appearance.expressionStyle
                                            } else {
                                                expressionsForType.first()
                                            },
                                    )
                            )
                        },
                        onSkinToneChange = { newTone ->
                            onAppearanceChange(
                                appearance.copy(skinTone = newTone)
                            )
                        },
                        onExpressionChange = { newExpression ->
                            onAppearanceChange(
                                appearance.copy(
                                    expressionStyle = newExpression
                                )
                            )
                        },
                        onEyeColorChange = { newEyeColor ->
                            onAppearanceChange(
                                appearance.copy(eyeColor = newEyeColor)
                            )
                        },
                        showBodyTypeSelector = true,
                    )

                    "head" -> HairEditor(
                        hairStyles = hairCatalog.forBodyType(appearance.bodyType),
                        selectedHairStyle = appearance.hairStyle,
                        selectedHairColor = appearance.hairColor,
                        facialHairStyles = facialHairCatalog.forBodyType(appearance.bodyType),
                        selectedFacialHairStyle = appearance.facialHairStyle,
                        selectedFacialHairColor = appearance.facialHairColor,
                        matchFacialHairColor = appearance.matchFacialHairColor,
                        onHairStyleChange = { newHairStyle ->
                            onAppearanceChange(
                                appearance.withHairStyle(newHairStyle)
                            )
                        },
                        onHairColorChange = { newHairColor ->
                            // While matching is on, the facial hair colour follows (below).
                            onHairColorChange(appearance, newHairColor, onAppearanceChange)
                        },
                        onFacialHairStyleChange = { newFacialHairStyle ->
                            onAppearanceChange(
                                appearance.withFacialHairStyle(newFacialHairStyle)
                            )
                        },
                        onMatchFacialHairColorChange = {
                            onAppearanceChange(
                                appearance.withMatchFacialHairColor(!appearance.matchFacialHairColor)
                            )
                        },
                        onFacialHairColorChange = { newFacialHairColor ->
                            onAppearanceChange(
                                appearance.withFacialHairColor(newFacialHairColor)
                            )
                        },
                    )

                    "clothing" -> ClothingEditor(
                        appearance = appearance,
                        onAppearanceChange = onAppearanceChange,
                    )
                }
            }

            // The button row is aligned to the bottom of the Box and does not scroll. Its two
            // buttons share the width equally through weight(1f).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // On this step Back goes to the previous wizard step through onStepBack, which the
                // screen passes in as onBackToClassClick.
                BrandishPressableButton(
                    atlasResource = R.drawable.ui_spritesheet,
                    text = "Back",
                    modifier = Modifier.weight(1f),
                    onClick = onBackToClassClick,
                )
                BrandishPressableButton(
                    atlasResource = R.drawable.ui_spritesheet,
                    text = "Next",
                    modifier = Modifier.weight(1f),
                    onClick = onConfirmAppearanceClick,
                )
            }
        }

    }
}

// Under the appearance editor: on a screen too short for the preview and a whole editor, a note
// that the editor scrolls.
@Composable
private fun BoxWithConstraintsScope.CharacterCreationCompactWarning() {
    // Below 640.dp of available height the note appears. The 84.dp bottom padding places it just
    // above the button row, which sits 24.dp from the bottom.
    if (maxHeight < 640.dp) {
        Text(
            text = "Scroll for more options",
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 84.dp),
            color = Color(0xFFE0B060),
            fontSize = 11.sp,
        )
    }
}

// Plays the sound of the randomize button.
private fun onRandomizePress(context: Context) {
    SfxController.randomizePress(context)
}

/**
 * Builds a fully random look and sends it up in one onAppearanceChange call. The body type is
 * drawn first because the expression, hair and facial hair options all depend on it. Every draw
 * uses Kotlin's default Random. Any field not listed in the copy keeps its current value.
 */
private fun randomizeAppearance(
    appearance: PaperDollAppearance,
    expressionCatalog: PaperDollExpressionCatalog,
    hairCatalog: PaperDollHairCatalog,
    facialHairCatalog: PaperDollFacialHairCatalog,
    onAppearanceChange: (PaperDollAppearance) -> Unit
) {
    // random() on a collection throws NoSuchElementException if the collection is empty. Here that
    // would apply to the body type enum and the skin tone list.
    val nextBodyType = PaperDollBodyType.entries.random()
    val nextSkinTone = PaperDollSkinTones.all.random()
    
    val expressionOptions = expressionCatalog.forBodyType(nextBodyType)
    // randomOrNull returns null only for an empty list, and first() on that same empty list
    // throws. So a catalog with no expressions for the drawn body type fails at this point.
    val nextExpression = expressionOptions.randomOrNull() ?: expressionOptions.first()
    val nextEyeColor = EyePalettes.all.random()
    val hairOptions = hairCatalog.forBodyType(nextBodyType)
    val nextHairStyle = hairOptions.randomOrNull() ?: hairOptions.first()
    val nextHairColor = HairPalettes.all.random()
    val facialHairOptions = facialHairCatalog.forBodyType(nextBodyType)
    // BODY_2 always gets the facial hair preset whose key is "none" when the catalog has one, and
    // the first preset when it does not. Every other body type gets a random preset.
    val nextFacialHairStyle = if (nextBodyType == PaperDollBodyType.BODY_2) {
        facialHairOptions.firstOrNull { it.key == "none" } ?: facialHairOptions.first()
    } else {
        facialHairOptions.randomOrNull() ?: facialHairOptions.first()
    }
    // A coin flip decides whether facial hair follows the hair colour. When it does, the facial
    // colour is set to the same palette that was drawn for the hair, which keeps the pair
    // consistent with onHairColorChange.
    val nextMatchFacialHairColor = listOf(true, false).random()
    val nextFacialHairColor = if (nextMatchFacialHairColor) nextHairColor else HairPalettes.all.random()
    
    // Randomize equipment tints
    val nextTintOverrides = mapOf(
        PaperDollEquipmentSlot.TORSO to PaperDollItemTintOverride(DyePalettes.All.random().key),
        PaperDollEquipmentSlot.LEGS to PaperDollItemTintOverride(DyePalettes.All.random().key),
        PaperDollEquipmentSlot.FOOTWEAR to PaperDollItemTintOverride(DyePalettes.All.random().key)
    )

    // The whole appearance is replaced in a single callback, so the preview never shows a mix of
    // old and new fields.
    onAppearanceChange(
        appearance.copy(
            bodyType = nextBodyType,
            skinTone = nextSkinTone,
            expressionStyle = nextExpression,
            eyeColor = nextEyeColor,
            hairStyle = nextHairStyle,
            hairColor = nextHairColor,
            facialHairStyle = nextFacialHairStyle,
            facialHairColor = nextFacialHairColor,
            matchFacialHairColor = nextMatchFacialHairColor,
            tintOverrides = nextTintOverrides
        )
    )
}

/**
 * Changes the body type and moves the hair, facial hair and expression onto styles valid for that
 * type, then sends one updated appearance up. Styles are matched by key, so an equal-keyed preset
 * from the new list still counts as a match. Missing hair falls back to the "none" preset and then
 * to the first. Missing expressions fall back straight to the first.
 */
internal fun onBodyTypeChange(
    appearance: PaperDollAppearance,
    nextBodyType: PaperDollBodyType,
    hairCatalog: PaperDollHairCatalog,
    facialHairCatalog: PaperDollFacialHairCatalog,
    expressionCatalog: PaperDollExpressionCatalog,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    val nextHairPresets = hairCatalog.forBodyType(nextBodyType)
    val nextFacialHairPresets = facialHairCatalog.forBodyType(nextBodyType)
    val nextExpressionPresets = expressionCatalog.forBodyType(nextBodyType)

    // Example: if the current hair key is also present in the new type's presets, the current
    // style object is kept as it is. If not, the preset keyed "none" is used when there is one,
    // and otherwise the first preset.
    val nextHairStyle = appearance.hairStyle.takeIf { style -> nextHairPresets.any { it.key == style.key } }
        ?: nextHairPresets.firstOrNull { it.key == "none" }
        ?: nextHairPresets.first()
    val nextFacialHairStyle = appearance.facialHairStyle.takeIf { style -> nextFacialHairPresets.any { it.key == style.key } }
        ?: nextFacialHairPresets.firstOrNull { it.key == "none" }
        ?: nextFacialHairPresets.first()
    // Expressions have no "none" step in their fallback. An unmatched expression goes straight to
    // the new list's first entry, which throws if the list is empty.
    val nextExpressionStyle = appearance.expressionStyle.takeIf { style -> nextExpressionPresets.any { it.key == style.key } }
        ?: nextExpressionPresets.first()

    // Only the four body-dependent fields change. Skin tone, eye colour, hair colours and tints
    // carry over unchanged.
    onAppearanceChange(
        appearance.copy(
            bodyType = nextBodyType,
            expressionStyle = nextExpressionStyle,
            hairStyle = nextHairStyle,
            facialHairStyle = nextFacialHairStyle,
        ),
    )
}

/**
 * This setter and the next three each change one field through copy and pass the result up. None
 * of them touches the facial-hair colour matching that the hair colour helpers maintain.
 */
internal fun onSkinToneChange(
    appearance: PaperDollAppearance,
    nextSkinTone: SkinTone,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(skinTone = nextSkinTone))
}

internal fun onExpressionChange(
    appearance: PaperDollAppearance,
    nextExpressionStyle: PaperDollExpressionStyle,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(expressionStyle = nextExpressionStyle))
}

internal fun onEyeColorChange(
    appearance: PaperDollAppearance,
    nextEyeColor: EyePalette,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(eyeColor = nextEyeColor))
}

internal fun onHairStyleChange(
    appearance: PaperDollAppearance,
    nextHairStyle: PaperDollHairStyle,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(hairStyle = nextHairStyle))
}

/**
 * Keeps facial hair in step while matching is on. Example: with matchFacialHairColor true, picking
 * a red palette sets both hair and facial hair to red. With it false, only hair changes and the
 * facial colour stays as it was.
 */
internal fun onHairColorChange(
    appearance: PaperDollAppearance,
    nextHairColor: HairPalette,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(
        appearance.copy(
            hairColor = nextHairColor,
            facialHairColor = if (appearance.matchFacialHairColor) nextHairColor else appearance.facialHairColor,
        ),
    )
}

internal fun onFacialHairStyleChange(
    appearance: PaperDollAppearance,
    nextStyle: PaperDollFacialHairStyle,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(facialHairStyle = nextStyle))
}

/**
 * Turning matching on copies the current hair colour onto facial hair at once. Turning it off
 * leaves the facial colour where it is, so nothing visibly changes until one of the colours is
 * edited.
 */
internal fun onMatchFacialHairToggle(
    appearance: PaperDollAppearance,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    val nextMatch = !appearance.matchFacialHairColor
    onAppearanceChange(
        appearance.copy(
            matchFacialHairColor = nextMatch,
            facialHairColor = if (nextMatch) appearance.hairColor else appearance.facialHairColor,
        ),
    )
}

// Picking a facial hair color by hand stops it from following the hair color.
internal fun onFacialHairColorChange(
    appearance: PaperDollAppearance,
    nextColor: HairPalette,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
) {
    onAppearanceChange(appearance.copy(facialHairColor = nextColor, matchFacialHairColor = false))
}

private fun onTabSelected(selectedTabIdState: MutableState<String>, newTabId: String) {
    selectedTabIdState.value = newTabId
}

// Class-selection step: a framed panel holding a title, the class grid,
// the details panel and the back and confirm buttons.
@Composable
private fun SelectClassStep(
    classes: List<CharacterClassResult>,
    selectedClass: CharacterClassResult,
    onClassSelected: (CharacterClassResult) -> Unit,
    onConfirmClassClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // The 16.dp outer padding keeps the panel off the screen edges. The panel then fills
    // everything inside that padding.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {
        BrandishPanel(R.drawable.ui_spritesheet, Modifier.fillMaxSize()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(24.dp)
            ) {
                Text(
                    text = "Choose a Class",
                    color = Color.White,
                    style = MaterialTheme.typography.headlineMedium
                )

                Spacer(modifier = Modifier.height(12.dp))

                // The grid and the details panel share the height left after the title, the
                // spacers and the button row, split 40 to 60 by weight.
                ClassGrid(
                    classes,
                    selectedClass,
                    onClassSelected,
                    Modifier
                        .fillMaxWidth()
                        .weight(0.4f)
                )

                Spacer(modifier = Modifier.height(12.dp))

                ClassDetailsPanel(
                    selectedClass,
                    Modifier
                        .fillMaxWidth()
                        .weight(0.6f)
                )

                Spacer(modifier = Modifier.height(16.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    BrandishPressableButton(
                        R.drawable.ui_spritesheet,
                        "Back",
                        onBackClick,
                        Modifier.weight(1f)
                    )
                    // Confirm moves on through onStepNext. The class chosen in the grid is already
                    // with the caller through onClassSelected, so nothing is passed here.
                    BrandishPressableButton(
                        R.drawable.ui_spritesheet,
                        "Confirm",
                        onConfirmClassClick,
                        Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

// Name-entry step of the character creation screen: the hero name field,
// its status line and the create and back actions.

@Composable
private fun SelectNameStep(
    selectedClass: CharacterClassResult,
    characterName: String,
    nameStatus: String?,
    canCreate: Boolean,
    onNameChange: (String) -> Unit,
    onRandomNameClick: () -> Unit,
    onCreateClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Unlike the other steps, this one draws no BrandishPanel. It uses Material controls straight
    // on the screen background.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("Name Your Hero", color = Color.White, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(12.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field is fully controlled: it shows characterName and sends every edit up
            // through onNameChange without trimming. Text only changes on screen if the caller
            // feeds the new value back.
            OutlinedTextField(
                value = characterName,
                onValueChange = onNameChange,
                modifier = Modifier.weight(1f),
                label = { Text("Character Name") },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedLabelColor = Color(0xFF6750A4),
                    unfocusedLabelColor = Color(0xFFAAAABB)
                )
            )
            Spacer(Modifier.width(8.dp))
            Button(onClick = onRandomNameClick) { Text("Randomize") }
        }

        // The status line is drawn only when there is non-blank text, so null, "" and whitespace
        // all hide it along with its spacer.
        if (!nameStatus.isNullOrBlank()) {
            Spacer(Modifier.height(8.dp))
            // The colour is chosen from the message itself: text containing "✓" is green, and
            // anything else is amber.
            Text(nameStatus, color = if (nameStatus.contains("✓")) Color(0xFF87E6A5) else Color(0xFFE0B060))
        }

        Spacer(Modifier.height(24.dp))

        // canCreate only grays out the button. The click handler itself carries no check.
        Button(
            onClick = onCreateClick,
            modifier = Modifier.fillMaxWidth(),
            enabled = canCreate
        ) {
            Text("Create Character")
        }

        TextButton(onClick = onBackClick, modifier = Modifier.fillMaxWidth()) {
            Text("Back", color = Color.LightGray)
        }
    }
}

@Composable
private fun ClassGrid(
    classes: List<CharacterClassResult>,
    selectedClass: CharacterClassResult,
    onClassSelected: (CharacterClassResult) -> Unit,
    modifier: Modifier = Modifier
) {
    // Shows the classes in a grid that scrolls sideways, with animated arrows that appear when
    // there is more to see on either side.
    val scrollState = rememberScrollState()
    // derivedStateOf turns the scroll position into a boolean, so the arrows are recomposed only
    // when the ability to scroll changes and not on every pixel of scrolling.
    val canScrollBackward by remember { derivedStateOf { scrollState.value > 0 } }
    val canScrollForward by remember { derivedStateOf { scrollState.value < scrollState.maxValue } }
    val context = LocalContext.current
    // The UI sheet is decoded once for each context. decodeResource can return null, and the safe
    // call keeps atlas null in that case, which hides both arrows.
    val atlas = remember(context) {
        BitmapFactory.decodeResource(context.resources, R.drawable.ui_spritesheet)?.asImageBitmap()
    }

    Box(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .horizontalScroll(scrollState)
        ) {
            // Classes are laid out in columns of three tiles each
            val columnCount = (classes.size + 2) / 3
            // Column count is the class count divided by three, rounded up. Example: 7 classes
            // give (7 + 2) / 3 = 3 columns, holding indices 0–2, 3–5 and 6. The last column then
            // has one tile.
            for (column in 0 until columnCount) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(end = 8.dp)
                ) {
                    for (row in 0 until 3) {
                        // Tiles fill column by column, so index = column * 3 + row. The bounds
                        // check skips the empty slots in the last column.
                        val index = column * 3 + row
                        if (index < classes.size) {
                            ClassTile(
                                characterClass = classes[index],
                                selected = selectedClass.id == classes[index].id,
                                onClick = { onClassSelected(classes[index]) }
                            )
                        }
                    }
                }
            }
        }

        // The left arrow appears once the grid has scrolled away from its start. It uses the same
        // sprite as the right arrow, which is drawn mirrored.
        if (canScrollBackward && atlas != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .size(32.dp)
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                    .padding(4.dp)
            ) {
                PixelAnimatedSprite(
                    atlas,
                    BrandishUiAtlas.indicatorArrow,
                    2.dp,
                    modifier = Modifier.fillMaxSize(),
                    loop = true,
                    frameDurationMs = 160L
                )
            }
        }

        // The right arrow stays while the scroll position is below maxValue, that is, while more
        // columns lie off to the right.
        if (canScrollForward && atlas != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .size(32.dp)
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(16.dp))
                    .padding(4.dp)
            ) {
                PixelAnimatedSprite(
                    atlas,
                    BrandishUiAtlas.indicatorArrow,
                    2.dp,
                    modifier = Modifier.fillMaxSize(),
                    loop = true,
                    frameDurationMs = 160L,
                    mirror = true
                )
            }
        }
    }
}

/**
 * Hosts the zodiac map's state (star drag offset, drag flag, zoom, twinkle frame) and passes the
 * state holders to ZodiacDiscoveryStepContent.
 */
@Composable
private fun ZodiacDiscoveryStep(
    selectedZodiacId: String?,
    onZodiacSelected: (String?) -> Unit,
    onConfirmZodiacClick: () -> Unit,
    onBackClick: () -> Unit
) {
    // Owns the zodiac view state and passes the mutable holders down, so that the content can
    // write the drag offset and drag flag while this function keeps them across recompositions.
    val context = LocalContext.current
    // Both bitmaps are decoded once per entry into this step. Unlike the class grid's atlas, the
    // result is not checked for null before asImageBitmap is called.
    val bgBitmap = remember {
        BitmapFactory.decodeResource(context.resources, R.drawable.zodiac_bg).asImageBitmap()
    }
    val starsParallaxBitmap = remember {
        BitmapFactory.decodeResource(context.resources, R.drawable.zodiac_parallax_stars).asImageBitmap()
    }
    // Zodiac ids with their pixel positions on the background map
    val zodiacs = remember {
        // x and y give the top-left of each sign's 128-pixel box in base pixels of the 768×640
        // star layer. ZodiacRenderer multiplies them by pixelScale to place the box and to work
        // out its distance from the screen centre.
        listOf(
            ZodiacDefinition("the_crown", 149, 289),
            ZodiacDefinition("the_iron_boar", 136, 386),
            ZodiacDefinition("the_coil", 403, 320),
            ZodiacDefinition("the_eye", 319, 382),
            ZodiacDefinition("the_broken_halo", 234, 163),
            ZodiacDefinition("the_rose", 483, 368),
            ZodiacDefinition("the_living_drop", 526, 295),
            ZodiacDefinition("the_wildkin", 413, 151),
            ZodiacDefinition("the_cog", 129, 206),
            ZodiacDefinition("the_conqueror", 285, 253),
            ZodiacDefinition("the_gate", 383, 235),
            ZodiacDefinition("the_void", 495, 192)
        )
    }
    // Each base pixel of art is drawn as 2.dp. This one factor scales the background, the star
    // layer, sign placement and the focus maths, so they all stay aligned.
    val pixelScale = 2f
    // The background is 1024.dp square at requiredSize, usually larger than the screen.
    // clipToBounds on the outer box crops whatever spills over.
    val bgWidth = 512.dp * pixelScale
    val bgHeight = 512.dp * pixelScale

    val starsOffset = remember { mutableStateOf(Offset.Zero) }
    val isDragging = remember { mutableStateOf(false) }
    // Selecting a sign zooms the whole sky layer from 1 to 1.25 over 500 ms, and clearing the
    // selection zooms it back out.
    val mainZoom = animateFloatAsState(
        targetValue = if (selectedZodiacId != null) 1.25f else 1f,
        animationSpec = tween(durationMillis = 500),
        label = "zodiacZoom"
    )

    // Cycles through 12 twinkle frames, one every 100 ms
    val twinkleFrame = remember { mutableIntStateOf(0) }
    // The loop runs for as long as this step is composed and is cancelled when the step leaves.
    // Each sign's star layer shows frame twinkleFrame.
    LaunchedEffect(Unit) {
        while (true) {
            delay(100L)
            // The counter wraps with modulo, so it steps 0, 1, … 11, 0 and always stays a valid
            // frame index for ZodiacLayer.
            twinkleFrame.intValue = (twinkleFrame.intValue + 1) % 12
        }
    }

    // The black background shows around the edges when the zoom or the drag exposes space beyond
    // the art.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize().background(Color.Black).clipToBounds()
    ) {
        ZodiacDiscoveryStepContent(
            mainZoom = mainZoom,
            selectedZodiacId = selectedZodiacId,
            onBackClick = onBackClick,
            bgBitmap = bgBitmap,
            bgWidth = bgWidth,
            bgHeight = bgHeight,
            pixelScale = pixelScale,
            starsOffset = starsOffset,
            isDragging = isDragging,
            starsParallaxBitmap = starsParallaxBitmap,
            zodiacs = zodiacs,
            onZodiacSelected = onZodiacSelected,
            twinkleFrame = twinkleFrame,
            context = context,
            onConfirmZodiacClick = onConfirmZodiacClick
        )
    }
}

// Content of the zodiac discovery step: backdrop, draggable parallax stars with the zodiac
// signs, and either the selected sign's panel or the title with a back button.
@Composable
private fun BoxWithConstraintsScope.ZodiacDiscoveryStepContent(
    mainZoom: State<Float>,
    selectedZodiacId: String?,
    onBackClick: () -> Unit,
    bgBitmap: ImageBitmap,
    bgWidth: Dp,
    bgHeight: Dp,
    pixelScale: Float,
    starsOffset: MutableState<Offset>,
    isDragging: MutableState<Boolean>,
    starsParallaxBitmap: ImageBitmap,
    zodiacs: List<ZodiacDefinition>,
    onZodiacSelected: (String?) -> Unit,
    twinkleFrame: MutableIntState,
    context: Context,
    onConfirmZodiacClick: () -> Unit
) {
    // maxWidth and maxHeight are the screen size in Dp. They set how far the star layer may be
    // dragged before its edge would come into view.
    val screenWidth = maxWidth
    val screenHeight = maxHeight

    // Camera: Zoom
    val zodiacLayerZoom = remember(mainZoom) {
        { layer: GraphicsLayerScope ->
            layer.scaleX = mainZoom.value
            layer.scaleY = mainZoom.value
        }
    }

    // The zoom lambda reads mainZoom.value inside the graphics layer block. Each animation frame
    // then updates only the layer's scale and does not recompose this function. remember(mainZoom)
    // keeps the same lambda, since the State object does not change.
    val layerModifier = Modifier
        .fillMaxSize()
        .graphicsLayer(zodiacLayerZoom)

    // The background and the star layer sit in the same zoomed Box, so both scale about the screen
    // centre together.
    Box(modifier = layerModifier) {
        // Background
        Image(
            bitmap = bgBitmap,
            contentDescription = null,
            modifier = Modifier.requiredSize(bgWidth, bgHeight).align(Alignment.Center),
            contentScale = ContentScale.FillBounds,
            filterQuality = FilterQuality.None
        )

        // Stars
        // The star layer is 768×640 dp scaled by pixelScale. For example, a pixelScale of 2 gives
        // 1536×1280 dp, larger than the screen, which leaves room to pan.
        val layerWidth = 768.dp * pixelScale
        val layerHeight = 640.dp * pixelScale

        // Reading starsOffset inside the offset lambda moves the layer at placement time without
        // recomposing this Box. The density parameter is not needed, because the offset is already
        // in pixels.
        val starsOffsetProvider = remember {
            { density: Density ->
                IntOffset(
                    starsOffset.value.x.roundToInt(),
                    starsOffset.value.y.roundToInt()
                )
            }
        }

        // The handler is rebuilt when the selection or the screen size changes, so the drag limits
        // and the selection guard always use current values.
        val pointerInputHandler = remember(selectedZodiacId, screenWidth, screenHeight) {
            PointerInputEventHandler {
                // The sky can only be dragged while no sign is selected
                if (selectedZodiacId != null) return@PointerInputEventHandler
                // The layer can move at most half of its overhang each way. Example: a 1536.dp
                // layer on a 400.dp screen allows ±568.dp, which is ±1136 px at density 2. A layer
                // smaller than the screen gets 0, meaning no drag.
                val maxX = ((layerWidth - screenWidth) / 2).toPx().coerceAtLeast(0f)
                val maxY = ((layerHeight - screenHeight) / 2).toPx().coerceAtLeast(0f)
                // The drag flag brackets each gesture so that ZodiacRenderer can hide sign images
                // while the sky moves. Cancel clears it as well, so a gesture interrupted midway
                // does not leave it set.
                detectDragGestures(
                    onDragStart = { isDragging.value = true },
                    onDragEnd = { isDragging.value = false },
                    onDragCancel = { isDragging.value = false },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        val current = starsOffset.value
                        starsOffset.value = Offset(
                            (current.x + dragAmount.x).coerceIn(-maxX, maxX),
                            (current.y + dragAmount.y).coerceIn(-maxY, maxY)
                        )
                    }
                )
            }
        }

        // pointerInput is keyed on selectedZodiacId, so gesture detection restarts on each change
        // of selection. With a sign selected, the restarted handler returns at once and drags do
        // nothing.
        Box(
            modifier = Modifier
                .requiredSize(layerWidth, layerHeight)
                .align(Alignment.Center)
                .offset(starsOffsetProvider)
                .pointerInput(selectedZodiacId, pointerInputHandler)
        ) {
            Image(
                bitmap = starsParallaxBitmap,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds,
                filterQuality = FilterQuality.None
            )
            // Every sign gets the current offset and drag flag in composition, so each drag step
            // recomposes the renderers and updates their focus state.
            zodiacs.forEach { definition ->
                ZodiacRenderer(
                    zodiac = definition,
                    twinkleFrame = twinkleFrame.value,
                    starsOffset = starsOffset.value,
                    pixelScale = pixelScale,
                    isDragging = isDragging.value,
                    isSelected = selectedZodiacId == definition.id,
                    onSelect = remember(selectedZodiacId, onZodiacSelected) {
                        { id: String -> if (selectedZodiacId != id) onZodiacSelected(id) }
                    }
                )
            }
        }
    }

    // With a sign selected, its panel takes the bottom 45% of the screen and the title and Back
    // button are hidden. Clearing the selection brings them back.
    if (selectedZodiacId != null) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.45f)
                .align(Alignment.BottomCenter)
                .padding(16.dp)
        ) {
            BrandishPanel(
                atlasResource = R.drawable.ui_spritesheet,
                modifier = Modifier.fillMaxSize()
            ) {
                // The panel's own Back button clears the selection, and its Select button confirms
                // the step.
                zodiacInfoColumn(selectedZodiacId, context, onZodiacSelected, onConfirmZodiacClick)
            }
        }
    } else {
        Text(
            text = "Choose birth sign",
            modifier = Modifier.align(Alignment.TopCenter).padding(top = 80.dp),
            color = Color.White,
            style = MaterialTheme.typography.titleLarge
        )
        // This Back leaves the zodiac step entirely. It is shown only while no sign is selected.
        BrandishPressableButton(
            atlasResource = R.drawable.ui_spritesheet,
            text = "Back",
            onClick = onBackClick,
            modifier = Modifier
                .padding(16.dp)
                .align(Alignment.TopStart)
                .width(120.dp)
        )
    }
}

private fun zoomGraphicsLayer(mainZoom: State<Float>, graphicsLayer: GraphicsLayerScope) {
    graphicsLayer.scaleX = mainZoomOf(mainZoom)
    graphicsLayer.scaleY = mainZoomOf(mainZoom)
}

private fun starsOffsetPixels(starsOffset: MutableState<Offset>, density: Density): IntOffset {
    return IntOffset(starsOffsetOf(starsOffset).x.roundToInt(), starsOffsetOf(starsOffset).y.roundToInt())
}

private fun mainZoomOf(mainZoom: State<Float>): Float = mainZoom.value

private fun starsOffsetOf(starsOffset: MutableState<Offset>): Offset = starsOffset.value

private fun onZodiacItemClick(selectedZodiacId: String?, onZodiacSelected: (String) -> Unit, item: String) {
    if (selectedZodiacId == null) {
        onZodiacSelected(item)
    }
}

// Back on the selected sign's panel clears the selection, so the sky can be dragged again.
private fun zodiacBackAction(onZodiacSelected: (String?) -> Unit) {
    onZodiacSelected(null)
}

/**
 * Shows the selected sign's name, its scrolling description, and the buttons to clear or confirm
 * it. Both strings are looked up by built name, with the lookups remembered for each zodiac id.
 */
@Composable
private fun zodiacInfoColumn(
    zodiacId: String,
    context: Context,
    onZodiacSelected: (String?) -> Unit,
    onConfirmZodiacClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Zodiac strings are looked up by name; 0 means the resource does not exist.
        val zodiacNameResId = remember(zodiacId) {
            context.resources.getIdentifier("zodiac_name_$zodiacId", "string", context.packageName)
        }
        val zodiacDescriptionResId = remember(zodiacId) {
            context.resources.getIdentifier("zodiac_description_$zodiacId", "string", context.packageName)
        }

        // Without a zodiac_name_ string, the id is shown in capitals with spaces, the same
        // fallback zodiacName uses.
        val zodiacName = if (zodiacNameResId != 0) {
            stringResource(id = zodiacNameResId)
        } else {
            zodiacId.replace("_", " ").uppercase()
        }

        Text(
            text = zodiacName,
            style = MaterialTheme.typography.headlineSmall,
            color = Color.White,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(8.dp))

        // weight(1f) gives the description all the height left between the name and the buttons,
        // and the text scrolls inside that space.
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // With no zodiac_description_ string, a fixed placeholder sentence is shown.
            val zodiacDescription = if (zodiacDescriptionResId != 0) {
                stringResource(id = zodiacDescriptionResId)
            } else {
                "No description available."
            }

            Text(
                text = zodiacDescription,
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                color = Color(0xFFAAAABB),
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            BrandishPressableButton(
                atlasResource = R.drawable.ui_spritesheet,
                text = "Back",
                onClick = { zodiacBackAction(onZodiacSelected) },
                modifier = Modifier.weight(1f)
            )

            // Select confirms through onConfirmZodiacClick. The choice itself has already reached
            // the caller when the sign was tapped.
            BrandishPressableButton(
                atlasResource = R.drawable.ui_spritesheet,
                text = "Select",
                onClick = onConfirmZodiacClick,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

/**
 * Lets the player choose a day of birth within the chosen sign. The sign's constellation is shown
 * above the selector, and the Back and Next buttons go to the neighbouring wizard steps.
 */
@Composable
internal fun birthdayDayStepContent(
    monthName: String,
    birthDay: Int,
    onBirthDaySelected: (Int) -> Unit,
    selectedZodiacId: String,
    onBackClick: () -> Unit,
    onConfirmBirthdayDayClick: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Zodiac Constellation box
        Box(
            modifier = Modifier
                .size(160.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.Black.copy(alpha = 0.4f)),
            contentAlignment = Alignment.Center
        ) {
            val context = LocalContext.current
            // The drawable is looked up on every recomposition. When no zodiac_constellation_
            // drawable matches, the lookup returns 0 and the box stays an empty dark square.
            val constResId = context.resources.getIdentifier("zodiac_constellation_$selectedZodiacId", "drawable", context.packageName)
            if (constResId != 0) {
                // Decoding is remembered for each resource id, so a new sign decodes its own sheet
                // and the same sign is not decoded again.
                val constBitmap = remember(constResId) {
                    BitmapFactory.decodeResource(context.resources, constResId).asImageBitmap()
                }
                Canvas(modifier = Modifier.fillMaxSize()) {
                    // Frame 11 is the frame the renderer's constellation fade holds at when a sign
                    // is fully in focus, so this box shows the finished constellation.
                    drawBirthdayDayFrame(constBitmap)
                }
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        Text(
            text = "Born in $monthName",
            style = MaterialTheme.typography.headlineSmall,
            color = Color.White
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Birth Day Selector
        BrandishSelector(
            atlasResource = R.drawable.ui_spritesheet,
            label = "Birth Day",
            value = birthDay.toString(),
            onPrevious = remember(onBirthDaySelected, birthDay) { { onDayPrev(birthDay, onBirthDaySelected) } },
            onNext = remember(onBirthDaySelected, birthDay) { { onDayNext(birthDay, onBirthDaySelected) } },
            displayWidth = 120.dp
        )

        Spacer(modifier = Modifier.height(48.dp))

        // Nav Buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            BrandishPressableButton(
                atlasResource = R.drawable.ui_spritesheet,
                text = "Back",
                onClick = onBackClick,
                modifier = Modifier.weight(1f)
            )

            BrandishPressableButton(
                atlasResource = R.drawable.ui_spritesheet,
                text = "Next",
                onClick = onConfirmBirthdayDayClick,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

// Birthday day step: draws frame 11 of the 128x128 sprite sheet scaled to the canvas,
// and steps the selected day backwards or forwards.
fun DrawScope.drawBirthdayDayFrame(bitmap: ImageBitmap) {
    // Frame 11 starts at x = 128 × 11 = 1408 on the sheet. Frames sit side by side in a single
    // row, so y is always 0.
    val srcX = 128 * 11
    val srcY = 0
    // The 128-pixel frame is stretched to the canvas size, 160.dp here. FilterQuality.None keeps
    // the pixel art's edges hard.
    val dstW = size.width.roundToInt()
    val dstH = size.height.roundToInt()

    drawImage(
        image = bitmap,
        srcOffset = IntOffset(srcX, srcY),
        srcSize = IntSize(128, 128),
        dstOffset = IntOffset.Zero,
        dstSize = IntSize(dstW, dstH),
        filterQuality = FilterQuality.None
    )
}

// Cycle the day through 1-31, wrapping at both ends
fun onDayPrev(birthDay: Int, onBirthDaySelected: (Int) -> Unit) { onBirthDaySelected(if (birthDay <= 1) 31 else birthDay - 1) }
/**
 * Both helpers wrap across a fixed range of 1 to 31 days, whatever the sign. Examples: next from
 * 31 gives 1, previous from 1 gives 31, and previous from 10 gives 9. A value below 1 steps back
 * to 31, and a value above 31 steps forward to 1.
 */
fun onDayNext(birthDay: Int, onBirthDaySelected: (Int) -> Unit) { onBirthDaySelected(if (birthDay >= 31) 1 else birthDay + 1) }

// The zodiac renderer draws a zodiac's glow, stars, constellation and image at its place on the
// screen, fades the image in when it is focused, and animates the constellation frame while focus
// changes.
@Composable
private fun ZodiacRenderer(
    zodiac: ZodiacDefinition,
    twinkleFrame: Int,
    starsOffset: Offset,
    pixelScale: Float,
    isDragging: Boolean,
    isSelected: Boolean,
    onSelect: (String) -> Unit
) {
    // Draws one sign at its place on the star layer and works out whether it is in focus. It reads
    // the drag offset only to measure the sign's distance from the screen centre.
    val ctx = LocalContext.current

    // The glow sheet is decoded once for each renderer, so with twelve signs it is decoded twelve
    // times.
    val glowBitmap = remember {
        BitmapFactory.decodeResource(ctx.resources, R.drawable.zodiac_glow).asImageBitmap()
    }
    // The three drawables are found by name from the zodiac id each time the renderer recomposes.
    val starsResId = ctx.resources.getIdentifier("zodiac_stars_${zodiac.id}",         "drawable", ctx.packageName)
    val constResId = ctx.resources.getIdentifier("zodiac_constellation_${zodiac.id}", "drawable", ctx.packageName)
    val imgResId   = ctx.resources.getIdentifier("zodiac_image_${zodiac.id}",         "drawable", ctx.packageName)

    // If any of the three drawables is missing, the sign draws nothing and cannot be tapped. Its
    // entry in the list is then silently left out of the sky.
    if (starsResId == 0) return
    if (constResId == 0) return
    if (imgResId == 0) return

    val starsBitmap = remember(starsResId) {
        BitmapFactory.decodeResource(ctx.resources, starsResId).asImageBitmap()
    }
    val constBitmap = remember(constResId) {
        BitmapFactory.decodeResource(ctx.resources, constResId).asImageBitmap()
    }
    val imgBitmap = remember(imgResId) {
        BitmapFactory.decodeResource(ctx.resources, imgResId).asImageBitmap()
    }

    // Square container (128x128 art scaled to pixelScale)
    val containerSize = 128f
    // Convert base-pixel values to screen density pixels for comparison with starsOffset (screen px)
    val density = LocalDensity.current.density
    // screenPx converts one base pixel into screen pixels. With pixelScale 2 at density 2.75 it is
    // 5.5 px, so it can be compared directly with starsOffset.
    val screenPx = density * pixelScale

    // Distance from zodiac center to the stars circle origin (canvas_center = 768x640 base pixels)
    val stellarX = (zodiac.x + 64 - 384f) * screenPx + starsOffset.x
    // This gives the sign centre's offset in pixels from the centre of the star layer, which is
    // the screen centre before zoom, once the drag is added. Example: the_crown at (149, 289)
    // gives (−171, 33) base pixels, which is (−684, 132) px at screenPx 4. A drag of (684, −132)
    // px brings it to 0.
    val stellarY = (zodiac.y + 64 - 320f) * screenPx + starsOffset.y
    // Euclidean distance in pixels. Focus needs it to be below 60.dp expressed in pixels, for
    // example 120 px at density 2. The zoom scale is not part of this sum.
    val centerDist  = sqrt(stellarX * stellarX + stellarY * stellarY)
    // Focused when the zodiac center lies within 60dp of the stars origin
    val isLocked = centerDist < density * 60f

    // Image alpha fade — 500ms fade-in when locked, fade-out when unlocked or dragging
    val imageAlpha by animateFloatAsState(
        targetValue = if (isLocked && !isDragging) 1f else 0f,
        animationSpec = tween(500),
        label = "zodiacImageAlpha"
    )

    // Constellation fade-in/fade-out — frame counter stepped at 20fps, restarted whenever the lock state changes.
    var constellationFrame by remember { mutableFloatStateOf(0f) }
    // The effect restarts each time isLocked flips, cancelling any fade in progress. The new run
    // continues from whatever frame was reached, so a quick unlock reverses smoothly instead of
    // jumping.
    LaunchedEffect(isLocked) {
        // 1000 / 20 gives 50 ms a tick, so a full fade over 11 frames takes about 550 ms.
        val tickMs = 1000L / 20L   // 20fps
        if (isLocked) {
            // Fade in: advance frames 0->11 then hold
            while (constellationFrame < 11f) {
                delay(tickMs)
                // coerceAtMost and coerceAtLeast keep the frame inside 0 to 11, the range of valid
                // sheet frames for ZodiacLayer.
                constellationFrame = (constellationFrame + 1f).coerceAtMost(11f)
            }
        } else {
            // Fade out: retreat frames 11->0
            while (constellationFrame > 0f) {
                delay(tickMs)
                constellationFrame = (constellationFrame - 1f).coerceAtLeast(0f)
            }
        }
    }

    // The box is 128 base pixels times pixelScale, so 256.dp at scale 2, which matches the
    // 128-pixel art frames.
    val size = (containerSize * pixelScale).dp
    // The offset comes before clickable, so the tap area moves with the sign. Taps are ignored
    // unless the sign is locked, and the click has no ripple.
    Box(
        modifier = Modifier
            .size(size)
            .offset((zodiac.x * pixelScale).dp, (zodiac.y * pixelScale).dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                // Only tappable when locked onto the stellaris
                enabled = isLocked
            ) {
                // Passes the id, which the resource lookups and the server use.
                onSelect(zodiac.id)
            }
            // Slide up 12dp and fade in when selected
            .graphicsLayer {
                // The selected sign is lifted 12.dp and drawn fully opaque. The others sit in
                // place at 70% opacity. All of this happens in the draw layer, so the layout does
                // not change.
                if (isSelected) {
                    translationY = -12.dp.toPx()
                    alpha = 1f
                } else {
                    translationY = 0f
                    alpha = 0.7f
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Glow border behind art — always visible
        Image(
            bitmap         = glowBitmap,
            contentDescription = null,
            contentScale   = ContentScale.FillBounds,
            modifier       = Modifier.fillMaxSize(),
            filterQuality  = FilterQuality.None
        )
        // Stars twinkle — always visible
        ZodiacLayer(starsBitmap, twinkleFrame)
        // Constellation — fades in/out with lock state
        if (constellationFrame > 0f) {
            // The constellation layer is skipped entirely at frame 0. The float frame is rounded
            // to a whole sheet frame.
            ZodiacLayer(constBitmap, constellationFrame.roundToInt())
        }
        // Zodiac image — fades in only when locked onto stellaris
        if (imageAlpha > 0f) {
            // The image is composed only while its alpha is above 0, so once the fade-out finishes
            // it costs nothing to draw.
            Image(
                bitmap         = imgBitmap,
                contentDescription = null,
                contentScale   = ContentScale.FillBounds,
                modifier       = Modifier
                    .fillMaxSize()
                    .alpha(imageAlpha),
                filterQuality  = FilterQuality.None
            )
        }
    }
}

/**
 * The font is created once, at top level, and shared by every text in the class details panel.
 */
private val PixelFontFamily = FontFamily(Font(R.font.pixelify_sans_regular))

/**
 * Icon button-style tile for a character class.
 */
@Composable
private fun ClassTile(
    characterClass: CharacterClassResult,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // An unselected tile gets an empty Modifier, so it has no border or tint and keeps the same
    // 64.dp size.
    val borderModifier = if (selected) {
        Modifier
            .border(2.dp, DWColors.selectedBlue, RoundedCornerShape(8.dp))
            .background(
                DWColors.selectedBlue.copy(alpha = 0.15f),
                RoundedCornerShape(8.dp)
            )
    } else {
        Modifier
    }

    // clickable comes before the border and fill, so the whole 64.dp square takes taps whether or
    // not it is selected.
    Box(
        modifier = Modifier
            .size(64.dp)
            .clickable { onClick() }
            .then(borderModifier),
        contentAlignment = Alignment.Center,
    ) {
        // The icon is found by the class's sprite key in the class icon sheet and drawn at 2.dp
        // per source pixel.
        val rect = BrandishClassIconAtlas.getIcon(characterClass.iconSpriteKey)
        BrandishSprite(
            atlasResource = R.drawable.brandish_class_icons,
            sprite = rect,
            modifier = Modifier.size(64.dp),
            sourcePixelSize = 2.dp,
        )
    }
}

/**
 * Rich details panel shown below the class grid.
 * Shows: class name, description paragraph
 * and special feature box.
 */
@Composable
private fun ClassDetailsPanel(
    selectedClass: CharacterClassResult,
    modifier: Modifier = Modifier,
) {
    // Shows the selected class's name, description and feature. Every string is found by name from
    // keys in the class data, with each lookup remembered for its key.
    val context = LocalContext.current

    // Resource ids are looked up by name; a missing resource falls back to the raw key
    val classNameResId = remember(selectedClass.displayNameKey) {
        val resId = context.resources.getIdentifier(
            selectedClass.displayNameKey, "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    // When no string resource matches, the raw key itself is shown as the text. The description
    // below uses the same fallback.
    val className = if (classNameResId != null) stringResource(classNameResId) else selectedClass.displayNameKey
    val classDescResId = remember(selectedClass.descriptionKey) {
        val resId = context.resources.getIdentifier(
            selectedClass.descriptionKey, "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    val classDesc = if (classDescResId != null) stringResource(classDescResId) else selectedClass.descriptionKey
    val featureNameResId = remember(selectedClass.classKey) {
        val resId = context.resources.getIdentifier(
            "class_feature_name_${selectedClass.classKey}", "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    // The feature strings fall back to null rather than to their keys, so a class without them
    // simply has no feature box.
    val featureName = if (featureNameResId != null) stringResource(featureNameResId) else null
    val featureDescResId = remember(selectedClass.classKey) {
        val resId = context.resources.getIdentifier(
            "class_feature_description_${selectedClass.classKey}", "string", context.packageName
        )
        if (resId != 0) resId else null
    }
    val featureDesc = if (featureDescResId != null) stringResource(featureDescResId) else null

    // The card takes the modifier from SelectClassStep, which gives it 60% of the spare height.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = Color(0xFF191922).copy(alpha = 0.6f)
        ),
        border = BorderStroke(1.dp, Color(0xFF30303A)),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            // Class name + icon row
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                val rect = BrandishClassIconAtlas.getIcon(selectedClass.iconSpriteKey)
                BrandishSprite(
                    atlasResource = R.drawable.brandish_class_icons,
                    sprite = rect,
                    modifier = Modifier.size(24.dp),
                )
                Text(
                    text = className,
                    fontFamily = PixelFontFamily,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                    color = DWColors.goldAccent,
                )
            }

            Spacer(Modifier.height(4.dp))

            // Description
            Text(
                text = classDesc,
                fontFamily = PixelFontFamily,
                fontSize = 8.sp,
                color = DWColors.textPrimary,
                lineHeight = 12.sp,
            )

            // Special feature box
            if (featureName != null && featureDesc != null) {
                // The feature box appears only when both the name and the description strings
                // exist. If either one is missing, the whole box is left out.
                Spacer(Modifier.height(6.dp))
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(
                        containerColor = DWColors.screenBackground.copy(alpha = 0.5f)
                    ),
                ) {
                    Column(modifier = Modifier.padding(8.dp)) {
                        Text(
                            text = stringResource(R.string.cc_special_feature_label),
                            fontFamily = PixelFontFamily,
                            fontSize = 7.sp,
                            color = DWColors.goldAccent,
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = featureName,
                            fontFamily = PixelFontFamily,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.Bold,
                            color = DWColors.textPrimary,
                        )
                        Spacer(Modifier.height(2.dp))
                        Text(
                            text = featureDesc,
                            fontFamily = PixelFontFamily,
                            fontSize = 7.sp,
                            color = DWColors.textPrimary,
                            lineHeight = 10.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Passes only the sign's id to the callback, the same value ZodiacRenderer's click sends.
 */
internal fun onZodiacSelected(onSelect: (String) -> Unit, zodiac: ZodiacDefinition) {
    onSelect(zodiac.id)
}

/**
 * Sets an 8-pixel shadow elevation for a selected item. For an unselected item it leaves the
 * layer's elevation unchanged rather than setting it to zero.
 */
internal fun applySelectedShadow(isSelected: Boolean, graphicsLayer: GraphicsLayerScope) {
    if (isSelected) {
        graphicsLayer.shadowElevation = 8f
    }
}

private fun imageAlphaOf(imageAlpha: State<Float>): Float = imageAlpha.value

private fun constFrameOf(constFrame: androidx.compose.runtime.MutableFloatState): Float = constFrame.floatValue

private fun setConstFrame(constFrame: androidx.compose.runtime.MutableFloatState, value: Float) {
    constFrame.floatValue = value
}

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
    // An alternative class details body that shows the class category and stat weights as well.
    // Its content scrolls vertically, so a long description or a long list of stats stays
    // reachable.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            BrandishSprite(
                atlasResource = R.drawable.brandish_class_icons,
                sprite = BrandishClassIconAtlas.getIcon(selectedClass.iconSpriteKey),
                modifier = Modifier.size(64.dp),
                sourcePixelSize = 2.dp
            )
            Spacer(Modifier.width(12.dp))
            Column {
                Text(className, color = Color.White, style = MaterialTheme.typography.titleLarge)
                // classCategory is shown as it comes, with no resource lookup, unlike the name and
                // description.
                Text(selectedClass.classCategory, color = DWColors.gold, style = MaterialTheme.typography.labelMedium)
            }
        }

        Spacer(Modifier.height(12.dp))
        Text(description, color = Color(0xFFAAAABB), style = MaterialTheme.typography.bodyMedium)

        // As in ClassDetailsPanel, the feature lines are drawn only when both strings are present.
        if (featureName != null && featureDesc != null) {
            Spacer(Modifier.height(16.dp))
            Text("Unique Feature: $featureName", color = DWColors.gold, style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(4.dp))
            Text(featureDesc, color = Color(0xFFAAAABB), style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(16.dp))
        Text("Stat Growth Weights", color = Color.White, style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(8.dp))
        // The six weights are shown in a fixed order, each followed by a percent sign. Their
        // values are shown as given, with no scaling or totalling.
        val w = selectedClass.statProfile.weights
        StatWeightRow("Strength",     w.strength)
        StatWeightRow("Vitality",     w.vitality)
        StatWeightRow("Dexterity",    w.dexterity)
        StatWeightRow("Perception",   w.perception)
        StatWeightRow("Intelligence", w.intelligence)
        StatWeightRow("Charisma",     w.charisma)
    }
}

// Two small drawing helpers: a row that shows a stat label beside its weight percentage, and a
// layer that paints one frame of a zodiac sprite sheet.

@Composable
private fun StatWeightRow(label: String, weight: Int) {
    // SpaceBetween pushes the label to the left edge and the value to the right edge of the row.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = Color(0xFF9999AA), fontSize = 12.sp)
        Text(text = "${weight}%", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun ZodiacLayer(bitmap: ImageBitmap, frame: Int) {
    val frameSize = 128  // width and height of one animation frame on the sheet

    Canvas(modifier = Modifier.fillMaxSize()) {
        // The frame index selects a 128-pixel column of the sheet. Example: frame 3 reads x from
        // 384 to 511 and stretches it over the whole canvas. Callers keep the index between 0 and
        // 11.
        drawImage(
            image = bitmap,
            srcOffset = IntOffset(frame * frameSize, 0),
            srcSize = IntSize(frameSize, frameSize),
            dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
            filterQuality = FilterQuality.None
        )
    }
}
