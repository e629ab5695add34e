package com.torlaza.brandish.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import com.torlaza.brandish.R
import com.torlaza.brandish.graphics.palettes.EyePalette
import com.torlaza.brandish.graphics.palettes.HairPalette
import com.torlaza.brandish.graphics.paperdoll.ClothingEditor
import com.torlaza.brandish.graphics.paperdoll.CharacterPaperDoll
import com.torlaza.brandish.graphics.paperdoll.HairEditor
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollExpressionCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollFacialHairCatalog
import com.torlaza.brandish.graphics.paperdoll.PaperDollHairCatalog
import com.torlaza.brandish.graphics.paperdoll.SkinEditor
import com.torlaza.brandish.graphics.paperdoll.SkinTone
import com.torlaza.brandish.ui.pixel.BrandishIconButton
import com.torlaza.brandish.ui.pixel.BrandishPressableButton
import com.torlaza.brandish.ui.pixel.BrandishUiAtlas

// The appearance step: the paper-doll preview, the editor for whichever tab is selected,
// and the back and next buttons.
@Composable
private fun AppearanceStep(
    modifier: Modifier,
    paperDollManifest: PaperDollManifest?,
    bodyTypeCatalog: PaperDollBodyTypeCatalog,
    expressionCatalog: PaperDollExpressionCatalog,
    hairCatalog: PaperDollHairCatalog,
    facialHairCatalog: PaperDollFacialHairCatalog,
    clothingCatalog: PaperDollClothingCatalog,
    appearance: PaperDollAppearance,
    onAppearanceChange: (PaperDollAppearance) -> Unit,
    onBackToClassClick: () -> Unit,
    onConfirmAppearanceClick: () -> Unit,
) {
    // The tab starts at the first entry of APPEARANCE_TAB_IDS. Because it is held with remember
    // rather than rememberSaveable, it survives recomposition but resets if the activity is
    // recreated.
    val selectedTabId = remember { mutableStateOf(APPEARANCE_TAB_IDS.first()) }

    // The content is anchored at the top start. The preview, editor and button row are laid out
    // inside the full-size Box below, not directly by this container.
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The warning is the first child of the BoxWithConstraints, so the full-size Box declared
        // after it draws over it.
        CharacterCreationCompactWarning()

        Box(modifier = Modifier.fillMaxSize()) {

            // The 100dp bottom padding keeps the scrolled content clear of the button row overlaid
            // at the bottom. That row has 24dp of its own padding plus the button height.
            // Shrinking this padding lets the buttons cover the last editor rows.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 24.dp, top = 24.dp, end = 24.dp, bottom = 100.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // The random button shares this Box with the preview and is aligned to its top
                // end, so it overlays the preview instead of taking its own row.
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {

                    // The head tab gets a 256dp visible width, twice the 128dp of the other tabs.
                    // It is also offset by (-4dp, 32dp), giving a differently framed view of the
                    // same 128x172dp doll.
                    if(selectedTabId.value == "head"){
                        CharacterPaperDoll(
                            appearance = appearance,
                            previewWidth = 128.dp,
                            previewHeight = 172.dp,
                            visibleWidth = 256.dp,
                            previewOffset = DpOffset(-4.dp, 32.dp),
                            showBackground = false,
                            saveLabel =  "Preview"
                        )
                    }
                    else{
                        // Outside the head tab, the visible width matches the 128dp preview width
                        // and no offset is applied.
                        CharacterPaperDoll(
                            appearance = appearance,
                            previewWidth = 128.dp,
                            previewHeight = 172.dp,
                            visibleWidth = 128.dp,
                            showBackground = false,
                            saveLabel =  "Preview"
                        )
                    }




                    // The body type is picked first because the hair, facial-hair and expression
                    // lists all depend on it. Each random() throws NoSuchElementException if a
                    // catalog returns an empty list for that body type. Clothing style and colour
                    // are reset to 0 rather than randomised.
                    BrandishIconButton(
                        sheetRes = R.drawable.ui_spritesheet,
                        icon = BrandishUiAtlas.randomSelectIcon,
                        onClick = {
                            val selectedBodyType =
                                PaperDollBodyType.entries.random()

                            val hairChoices =
                                hairCatalog.forBodyType(selectedBodyType)

                            val facialHairChoices =
                                facialHairCatalog.forBodyType(selectedBodyType)

                            val randomAppearance = appearance.copy(
                                bodyType = selectedBodyType,

                                skinTone = SkinTone.entries.random(),

                                expressionStyle = expressionCatalog
                                    .forBodyType(selectedBodyType)
                                    .random(),

                                eyeColor = EyePalette.entries.random(),

                                hairStyle = hairChoices.random(),
                                hairColor = HairPalette.entries.random(),

                                facialHairStyle =
                                    facialHairChoices.random(),

                                facialHairColor = HairPalette.entries.random(),

                                matchFacialHairColor =
                                    (0..1).random() == 1,

                                clothingStyle = 0,
                                clothingColor = 0,
                            )

                            onAppearanceChange(randomAppearance)
                        },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(top = 8.dp),
                        onLongClick = { context ->
                            Toast.makeText(context, "Randomly Select Appearance and Class", Toast.LENGTH_SHORT).show()
                        },
                    )
                }

                // This adds a fixed 24dp gap between the preview and the editor. It scrolls with
                // the content.
                Spacer(modifier = Modifier.height(24.dp))

                // Only "body", "head" and "clothing" show an editor. Any other tab id leaves this
                // area empty.
                when (selectedTabId.value) {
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
                                                // A style is kept only if the new body type still
                                                // offers it. Otherwise the first option is used, and
                                                // first() throws if that list is empty. This copy
                                                // runs after withBodyType, so these three fields
                                                // always end up with the values chosen here.
                                                appearance.hairStyle
                                            } else {
                                                hairForType.first()
                                            },
                                        facialHairStyle =
                                            if (
                                                appearance.facialHairStyle in
                                                facialHairForType
                                            ) {
                                                // The same keep-or-fall-back rule as for hair, using
                                                // the facial-hair list for the new body type.
                                                appearance.facialHairStyle
                                            } else {
                                                facialHairForType.first()
                                            },
                                        expressionStyle =
                                            if (
                                                appearance.expressionStyle in
                                                expressionsForType
                                            ) {
                                                // The same rule again for expressions, so the
                                                // expression always belongs to the current body
                                                // type.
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
                            onAppearanceChange(
                                appearance.copy(hairColor = newHairColor)
                            )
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

            // The row is declared after the scrolling column in the same Box, so it draws on top
            // of it and stays fixed while the content scrolls.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons have weight 1f, so they split the row width evenly after the 16dp
                // gap.
                BrandishPressableButton(
                    sheetRes = R.drawable.ui_spritesheet,
                    text = "Back",
                    modifier = Modifier.weight(1f),
                    onClick = onBackToClassClick,
                )
                BrandishPressableButton(
                    sheetRes = R.drawable.ui_spritesheet,
                    text = "Next",
                    modifier = Modifier.weight(1f),
                    onClick = onConfirmAppearanceClick,
                )
            }
        }

    }
}
