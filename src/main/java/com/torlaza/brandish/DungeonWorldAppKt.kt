package com.torlaza.brandish

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.torlaza.brandish.graphics.palettes.DyePalettes
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.PaperDollAppearance
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType
import com.torlaza.brandish.graphics.paperdoll.PaperDollSkinTones
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import com.torlaza.brandish.network.AuthApi
import com.torlaza.brandish.network.CharacterListItem
import com.torlaza.brandish.player.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal fun initializeAppearance(
    scope: CoroutineScope,
    appearance: MutableState<PaperDollAppearance?>,
    context: Context
) {
    // Returns before launching anything when an appearance already exists, so a later call never
    // reloads the catalogs or re-rolls the dye colors.
    if (appearance.value != null) return

    scope.launch {
        // Any failure is only logged and appearance stays null. This includes first() finding no
        // style for the body type, or a failed catalog load.
        try {
            // Load catalogs
            val hairCatalog = withContext(Dispatchers.IO) {
                // The four catalogs load one after another on the IO dispatcher. Each must finish
                // before its styles are looked up below.
                loadHairCatalog(context)
            }

            val facialHairCatalog = withContext(Dispatchers.IO) {
                loadFacialHairCatalog(context)
            }

            val expressionCatalog = withContext(Dispatchers.IO) {
                loadExpressionCatalog(context)
            }

            val itemCatalog = withContext(Dispatchers.IO) {
                loadItemCatalog(context)
            }

            // Randomize the outfit dye colors.
            val bodyType = PaperDollBodyType.BODY_1
            // Each slot draws independently, so two or all three pieces can share a dye.
            val shirtColor = DyePalettes.all.random().key
            val pantsColor = DyePalettes.all.random().key
            val shoesColor = DyePalettes.all.random().key
            val skinTone = PaperDollSkinTones.medium

            // Hair: the "none" style, else the first one
            val hairStyle = hairCatalog.forBodyType(bodyType)
                .firstOrNull { it.key == "none" } ?: hairCatalog.forBodyType(bodyType).first()
            val hairPalette = HairPalettes.get("brown")
            
            // Facial hair: the "none" style, else the first one
            val facialHairStyle = facialHairCatalog.forBodyType(bodyType)
                .firstOrNull { it.key == "none" } ?: facialHairCatalog.forBodyType(bodyType).first()
            val facialHairPalette = HairPalettes.get("brown")
            
            // Expression: the first one for the body type
            val expressionStyle = expressionCatalog.forBodyType(bodyType).first()
            val eyePalette = EyePalettes.get("brown")
            
            // Equipment: basic pants, shirt and shoes
            val pantsStyle = itemCatalog.get("basic_pants")
            val topStyle = itemCatalog.get("basic_shirt")
            val shoesStyle = itemCatalog.get("shoes_sneakers")

            val itemTints: Map<PaperDollEquipmentSlot, PaperDollItemTintOverride> = mapOf(
                PaperDollEquipmentSlot.TORSO to PaperDollItemTintOverride(shirtColor),
                PaperDollEquipmentSlot.LEGS to PaperDollItemTintOverride(pantsColor),
                PaperDollEquipmentSlot.FOOTWEAR to PaperDollItemTintOverride(shoesColor)
            )

            val result = PaperDollAppearance(
                bodyType = bodyType,
                skinTone = skinTone,
                expressionStyle = expressionStyle,
                eyePalette = eyePalette,
                hairStyle = hairStyle,
                hairPalette = hairPalette,
                facialHairStyle = facialHairStyle,
                facialHairPalette = facialHairPalette,
                // Equipment
                pants = pantsStyle,
                torsoLayer1 = topStyle,
                footwear = shoesStyle,
                itemDyeOverrides = itemTints
            )
            
            // Published only after every lookup succeeds, so observers never see a partly built
            // appearance.
            appearance.value = result
        } catch (e: Exception) {
            Log.e("DW_APP", "Error initializing appearance", e)
        }
    }
}

internal fun loadCharacters(
    scope: CoroutineScope,
    isLoadingCharacters: MutableState<Boolean>,
    characters: MutableState<List<CharacterListItem>>,
    maxSlots: MutableState<Int>,
    unlockedSlots: MutableState<Int>
) {
    // Set before the launch so the loading flag is already true when this function returns.
    isLoadingCharacters.value = true
    scope.launch {
        val token = Session.sessionToken
        if (token == null) {
            // Without a session token no request is made, and the current list and slot counts are
            // left untouched.
            isLoadingCharacters.value = false
            return@launch
        }
        val result = withContext(Dispatchers.IO) {
            fetchCharacters(token)
        }
        // On failure the previous characters and slot counts are kept, and only the error is
        // logged.
        if (result.success) {
            characters.value = result.characters
            maxSlots.value = result.maxSlots
            unlockedSlots.value = result.unlockedSlots
        } else {
            Log.e("DW_APP", "Failed to load characters: ${result.error}")
        }
        isLoadingCharacters.value = false
    }
}

internal fun applySessionFromLogin(
    result: AuthApi.LoginResult,
) {
    Session.userId = result.userId
    Session.email = result.email
    Session.displayName = result.displayName
    Session.avatarUrl = result.avatarUrl
    Session.sessionToken = result.sessionToken
    // With no character in the result, every character field is set to null, so none carries over
    // from an earlier session.
    val c = result.character
    Session.characterId = c?.id
    Session.characterName = c?.characterName
    Session.classDisplayNameKey = c?.classDisplayNameKey
    Session.classDescriptionKey = c?.classDescriptionKey
    Session.classIconSpriteKey = c?.classIconSpriteKey
    Session.level = c?.level
    Session.xp = c?.xp
    Session.gold = c?.gold
    Session.baseDamage = c?.baseDamage
}
