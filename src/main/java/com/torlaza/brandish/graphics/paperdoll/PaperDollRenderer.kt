/*
 * Builds a layered character portrait in Compose by loading each body part, hair, expression and
 * equipment slot into its own bitmap and stacking them in one centered Box. Body layers are looked
 * up by drawable name and recolored with skin, hair or eye ramps. Each equipment slot first
 * resolves a visual from its item and that slot's tint override, with two fallback ramps. It then
 * loads a recolored bitmap and, when the visual's effect carries an alternate ramp, an effect
 * overlay. Every load sits in remember, keyed on just the appearance fields it reads, and
 * PaperDollVisibilityResolver decides which head and cloak layers appear.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.torlaza.brandish.graphics.ColorRamp
import com.torlaza.brandish.graphics.MaterialPalettes
import com.torlaza.brandish.graphics.effects.AnimatedSpriteEffectLayer
import com.torlaza.brandish.graphics.effects.SpriteEffectOverlayFactory
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentRenderer
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemStyle
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemVisualLayer
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemVisualResolver
import com.torlaza.brandish.graphics.paperdoll.equipment.ResolvedPaperDollItemVisual

/**
 * Draws the whole paper doll for one appearance. Every bitmap is computed inside a remember block
 * during composition, so a changed key reloads only that layer, synchronously, in the next
 * composition.
 */
@Composable
fun PaperDollRenderer(
    appearance: PaperDollAppearance,
    modifier: Modifier = Modifier,
    contentDescription: String? = "Character preview"
) {
    // Read once per composition and captured by the remember lambdas below; it is not one of their
    // keys, so a new context alone reloads nothing.
    val context = LocalContext.current

    // Skin layers depend on body type, the skin tone's key and the sprite key. Comparing the
    // tone's key rather than the tone itself means two tones with the same key share one cached
    // bitmap.
    val legs = remember(appearance.bodyType, appearance.skinTone.key, appearance.legsSpriteKey) {
        loadSkinLayer(context, appearance.legsSpriteKey, appearance.bodyType, appearance.skinTone)
    }
    val torso = remember(appearance.bodyType, appearance.skinTone.key, appearance.torsoSpriteKey) {
        loadSkinLayer(context, appearance.torsoSpriteKey, appearance.bodyType, appearance.skinTone)
    }
    // The behind and in-front hair layers use identical keys but read the style's back and front
    // sprite keys, so a style or color change reloads both together.
    val hairBehind = remember(appearance.bodyType, appearance.hairStyle.key, appearance.hairColor.key) {
        PaperDollHairRenderer.loadAndRecolorLayer(context, appearance.hairStyle.backSpriteKey, appearance.bodyType, appearance.hairColor.ramp)
    }
    // Facial hair has its own style and color, separate from head hair, so changing either
    // head-hair setting leaves this layer cached.
    val facialHairInFront = remember(appearance.bodyType, appearance.facialHairStyle.key, appearance.facialHairColor.key) {
        PaperDollHairRenderer.loadAndRecolorLayer(context, appearance.facialHairStyle.spriteKey, appearance.bodyType, appearance.facialHairColor.ramp)
    }
    val hairInFront = remember(appearance.bodyType, appearance.hairStyle.key, appearance.hairColor.key) {
        PaperDollHairRenderer.loadAndRecolorLayer(context, appearance.hairStyle.frontSpriteKey, appearance.bodyType, appearance.hairColor.ramp)
    }
    // Skin tone is a key as well as expression and eye color, because the expression sprite is
    // recolored with both the skin tone and the eye color.
    val expression = remember(appearance.bodyType, appearance.skinTone.key, appearance.expressionStyle.key, appearance.eyeColor.key) {
        PaperDollExpressionRenderer.loadAndRecolor(
            context,
            appearance.expressionStyle,
            appearance.bodyType,
            appearance.skinTone,
            appearance.eyeColor
        )
    }
    // Resolution reads only the item and this slot's tint override, so body type and skin tone are
    // not keys here; the bitmap below is keyed on them instead. For legs, burlap is the fallback
    // primary ramp and leather the secondary.
    val equippedLegsVisual = remember(appearance.equippedLegs, appearance.tintOverrides[PaperDollEquipmentSlot.LEGS]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.LEGS,
            appearance.equippedLegs,
            MaterialPalettes.burlap,
            MaterialPalettes.leather
        )
    }
    // Skin tone is not a key because loadEquipmentEffectOverlay never passes it on. A skin change
    // reloads the recolored bitmap below but keeps this overlay.
    val equippedLegsEffectOverlay = remember(appearance.bodyType, equippedLegsVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedLegsVisual)
    }
    // remember compares the resolved visual with equals, so a freshly resolved but equal visual
    // keeps the cached bitmap.
    val equippedLegs = remember(appearance.bodyType, appearance.skinTone.key, equippedLegsVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedLegsVisual)
    }
    val equippedTorsoVisual = remember(appearance.equippedTorso, appearance.tintOverrides[PaperDollEquipmentSlot.TORSO]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.TORSO,
            appearance.equippedTorso,
            MaterialPalettes.linen,
            MaterialPalettes.leather
        )
    }
    val equippedTorsoEffectOverlay = remember(appearance.bodyType, equippedTorsoVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedTorsoVisual)
    }
    val equippedTorso = remember(appearance.bodyType, appearance.skinTone.key, equippedTorsoVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedTorsoVisual)
    }
    val equippedGlovesVisual = remember(appearance.equippedGloves, appearance.tintOverrides[PaperDollEquipmentSlot.GLOVES]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.GLOVES,
            appearance.equippedGloves,
            MaterialPalettes.leather,
            MaterialPalettes.iron
        )
    }
    val equippedGlovesEffectOverlay = remember(appearance.bodyType, equippedGlovesVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedGlovesVisual)
    }
    val equippedGloves = remember(appearance.bodyType, appearance.skinTone.key, equippedGlovesVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedGlovesVisual)
    }
    // Footwear falls back to leather primary and iron secondary; its bitmap is held in
    // equippedShoes.
    val equippedFootwearVisual = remember(appearance.equippedFootwear, appearance.tintOverrides[PaperDollEquipmentSlot.FOOTWEAR]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.FOOTWEAR,
            appearance.equippedFootwear,
            MaterialPalettes.leather,
            MaterialPalettes.iron
        )
    }
    val equippedFootwearEffectOverlay = remember(appearance.bodyType, equippedFootwearVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedFootwearVisual)
    }
    val equippedShoes = remember(appearance.bodyType, appearance.skinTone.key, equippedFootwearVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedFootwearVisual)
    }
    val equippedFaceVisual = remember(appearance.equippedFace, appearance.tintOverrides[PaperDollEquipmentSlot.FACE]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.FACE,
            appearance.equippedFace,
            MaterialPalettes.linen,
            MaterialPalettes.leather
        )
    }
    val equippedFaceEffectOverlay = remember(appearance.bodyType, equippedFaceVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedFaceVisual)
    }
    val equippedFace = remember(appearance.bodyType, appearance.skinTone.key, equippedFaceVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedFaceVisual)
    }
    val equippedCloakVisual = remember(appearance.equippedCloak, appearance.tintOverrides[PaperDollEquipmentSlot.CLOAK]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.CLOAK,
            appearance.equippedCloak,
            MaterialPalettes.wool,
            MaterialPalettes.leather
        )
    }
    // Each cloak layer gets its overlay from its own cell, so the effect follows what it covers.
    val equippedCloakFrontEffectOverlay = remember(appearance.bodyType, equippedCloakVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedCloakVisual, PaperDollItemVisualLayer.FRONT)
    }
    val equippedCloakBackEffectOverlay = remember(appearance.bodyType, equippedCloakVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedCloakVisual, PaperDollItemVisualLayer.BACK)
    }
    // Both cloak halves come from one resolved visual, so one tint override recolors front and
    // back alike.
    val equippedCloakFront = remember(appearance.bodyType, appearance.skinTone.key, equippedCloakVisual) {
        loadResolvedEquipmentBitmap(
            context,
            appearance,
            equippedCloakVisual,
            layer = PaperDollItemVisualLayer.FRONT
        )
    }

    val equippedCloakBack = remember(appearance.bodyType, appearance.skinTone.key, equippedCloakVisual) {
        loadResolvedEquipmentBitmap(
            context,
            appearance,
            equippedCloakVisual,
            layer = PaperDollItemVisualLayer.BACK
        )
    }
    val equippedHatVisual = remember(appearance.equippedHat, appearance.tintOverrides[PaperDollEquipmentSlot.HAT]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.HAT,
            appearance.equippedHat,
            MaterialPalettes.wool,
            MaterialPalettes.leather
        )
    }
    val equippedHatEffectOverlay = remember(appearance.bodyType, equippedHatVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedHatVisual)
    }
    val equippedHat = remember(appearance.bodyType, appearance.skinTone.key, equippedHatVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedHatVisual)
    }
    // Both back decoration slots read the single BACK_DECO override, so one tint choice recolors
    // both; only the equipped items differ.
    val equippedBackDeco1Visual = remember(appearance.equippedBackDeco1, appearance.tintOverrides[PaperDollEquipmentSlot.BACK_DECO]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.BACK_DECO,
            appearance.equippedBackDeco1,
            MaterialPalettes.silver,
            MaterialPalettes.gold
        )
    }
    val equippedBackDeco1EffectOverlay = remember(appearance.bodyType, equippedBackDeco1Visual) {
        loadEquipmentEffectOverlay(context, appearance, equippedBackDeco1Visual)
    }
    val equippedBackDeco1 = remember(appearance.bodyType, appearance.skinTone.key, equippedBackDeco1Visual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedBackDeco1Visual)
    }
    val equippedBackDeco2Visual = remember(appearance.equippedBackDeco2, appearance.tintOverrides[PaperDollEquipmentSlot.BACK_DECO]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.BACK_DECO,
            appearance.equippedBackDeco2,
            MaterialPalettes.silver,
            MaterialPalettes.gold
        )
    }
    val equippedBackDeco2EffectOverlay = remember(appearance.bodyType, equippedBackDeco2Visual) {
        loadEquipmentEffectOverlay(context, appearance, equippedBackDeco2Visual)
    }
    val equippedBackDeco2 = remember(appearance.bodyType, appearance.skinTone.key, equippedBackDeco2Visual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedBackDeco2Visual)
    }
    // The weapon falls back to iron as primary and leather as secondary, the reverse of the torso
    // and face pairings.
    val equippedWeaponVisual = remember(appearance.equippedWeapon, appearance.tintOverrides[PaperDollEquipmentSlot.WEAPON]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.WEAPON,
            appearance.equippedWeapon,
            MaterialPalettes.iron,
            MaterialPalettes.leather
        )
    }
    val equippedWeapon = remember(appearance.bodyType, appearance.skinTone.key, equippedWeaponVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedWeaponVisual)
    }
    val equippedWeaponEffectOverlay = remember(appearance.bodyType, equippedWeaponVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedWeaponVisual)
    }
    val equippedShieldVisual = remember(appearance.equippedShield, appearance.tintOverrides[PaperDollEquipmentSlot.SHIELD]) {
        resolveItemVisual(
            appearance,
            PaperDollEquipmentSlot.SHIELD,
            appearance.equippedShield,
            MaterialPalettes.leather,
            MaterialPalettes.iron
        )
    }
    val equippedShield = remember(appearance.bodyType, appearance.skinTone.key, equippedShieldVisual) {
        loadResolvedEquipmentBitmap(context, appearance, equippedShieldVisual)
    }
    val equippedShieldEffectOverlay = remember(appearance.bodyType, equippedShieldVisual) {
        loadEquipmentEffectOverlay(context, appearance, equippedShieldVisual)
    }
    // Keyed on the whole appearance, so any change to it reruns the resolver. Its flags gate the
    // cloak back and front, hair back and front, expression, facial hair, face and hat layers
    // below.
    val hairAndHeadVisibility = remember(appearance) {
        PaperDollVisibilityResolver.resolve(appearance)
    }

    // Layers are drawn back to front.
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The cloak's back half sits behind everything, even the back decorations, while its front
        // half is drawn much later over the face.
        if (hairAndHeadVisibility.showCloakBack) {
            AnimatedSpriteEffectLayer(
                baseBitmap = equippedCloakBack,
                effectOverlayBitmap = equippedCloakBackEffectOverlay,
                effect = equippedCloakVisual?.effect,
                modifier = Modifier.fillMaxSize()
            )
        }
        // The second back decoration is drawn before the first, so the first overlaps it wherever
        // they cross.
        AnimatedSpriteEffectLayer(
            baseBitmap = equippedBackDeco2,
            effectOverlayBitmap = equippedBackDeco2EffectOverlay,
            effect = equippedBackDeco2Visual?.effect,
            modifier = Modifier.fillMaxSize()
        )
        AnimatedSpriteEffectLayer(
            baseBitmap = equippedBackDeco1,
            effectOverlayBitmap = equippedBackDeco1EffectOverlay,
            effect = equippedBackDeco1Visual?.effect,
            modifier = Modifier.fillMaxSize()
        )
        if (hairAndHeadVisibility.showHairBack) {
            PaperDollLayer(hairBehind, contentDescription = null)
        }
        // Bare legs and torso are toggled by the appearance's own flags rather than by the
        // visibility resolver; the equipment over them is drawn either way.
        if (appearance.showLegs) {
            PaperDollLayer(legs, contentDescription = null)
        }
        AnimatedSpriteEffectLayer(
            baseBitmap = equippedLegs,
            effectOverlayBitmap = equippedLegsEffectOverlay,
            effect = equippedLegsVisual?.effect,
            modifier = Modifier.fillMaxSize()
        )
        AnimatedSpriteEffectLayer(
            baseBitmap = equippedShoes,
            effectOverlayBitmap = equippedFootwearEffectOverlay,
            effect = equippedFootwearVisual?.effect,
            modifier = Modifier.fillMaxSize()
        )
        if (appearance.showTorso) {
            PaperDollLayer(torso, contentDescription = null)
        }
        AnimatedSpriteEffectLayer(
            baseBitmap = equippedTorso,
            effectOverlayBitmap = equippedTorsoEffectOverlay,
            effect = equippedTorsoVisual?.effect,
            modifier = Modifier.fillMaxSize()
        )
        AnimatedSpriteEffectLayer(
            baseBitmap = equippedGloves,
            effectOverlayBitmap = equippedGlovesEffectOverlay,
            effect = equippedGlovesVisual?.effect,
            modifier = Modifier.fillMaxSize()
        )
        if (hairAndHeadVisibility.showExpression) {
            PaperDollLayer(expression, contentDescription = null)
        }
        if (hairAndHeadVisibility.showFacialHair) {
            // Only facial hair and front hair receive the caller's content description; every
            // other layer passes null.
            PaperDollLayer(facialHairInFront, contentDescription)
        }
        if (hairAndHeadVisibility.showHairFront) {
            PaperDollLayer(hairInFront, contentDescription)
        }
        if (hairAndHeadVisibility.showFace) {
            AnimatedSpriteEffectLayer(
                baseBitmap = equippedFace,
                effectOverlayBitmap = equippedFaceEffectOverlay,
                effect = equippedFaceVisual?.effect,
                modifier = Modifier.fillMaxSize()
            )
        }
        if (hairAndHeadVisibility.showCloakFront) {
            AnimatedSpriteEffectLayer(
                baseBitmap = equippedCloakFront,
                effectOverlayBitmap = equippedCloakFrontEffectOverlay,
                effect = equippedCloakVisual?.effect,
                modifier = Modifier.fillMaxSize()
            )
        }
        if (hairAndHeadVisibility.showHat) {
            AnimatedSpriteEffectLayer(
                baseBitmap = equippedHat,
                effectOverlayBitmap = equippedHatEffectOverlay,
                effect = equippedHatVisual?.effect,
                modifier = Modifier.fillMaxSize()
            )
        }
        // With no weapon, null != true holds; with a one-handed weapon, false != true holds; in
        // both cases the shield is drawn. Only occupiesBothHands == true hides it, though its
        // bitmap stays cached.
        if (appearance.equippedWeapon?.occupiesBothHands != true) {
            AnimatedSpriteEffectLayer(
                baseBitmap = equippedShield,
                effectOverlayBitmap = equippedShieldEffectOverlay,
                effect = equippedShieldVisual?.effect,
                modifier = Modifier.fillMaxSize()
            )
        }
        // The weapon is drawn last, over the hat, the front cloak and the shield.
        AnimatedSpriteEffectLayer(
            baseBitmap = equippedWeapon,
            effectOverlayBitmap = equippedWeaponEffectOverlay,
            effect = equippedWeaponVisual?.effect,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Looks up this slot's override from the appearance and hands it, with the item and the two
 * fallback ramps, to PaperDollItemVisualResolver. The result is returned unchanged and may be
 * null, as the callers' ?. access shows.
 */
private fun resolveItemVisual(
    appearance: PaperDollAppearance,
    slot: PaperDollEquipmentSlot,
    item: PaperDollItemStyle?,
    fallbackPrimary: ColorRamp,
    fallbackSecondary: ColorRamp
) = PaperDollItemVisualResolver.resolve(
    item = item,
    override = appearance.tintOverrides[slot],
    fallbackPrimary = fallbackPrimary,
    fallbackSecondary = fallbackSecondary
)

/**
 * The visual's resolved ramps are passed on as the primary and secondary ramps. The MAIN layer is used unless a
 * caller asks for FRONT or BACK.
 */
private fun loadResolvedEquipmentBitmap(
    context: Context,
    appearance: PaperDollAppearance,
    visual: ResolvedPaperDollItemVisual?,
    layer: PaperDollItemVisualLayer = PaperDollItemVisualLayer.MAIN
): Bitmap? {
    // A null visual means nothing to draw for this slot; the null bitmap is passed on to
    // AnimatedSpriteEffectLayer.
    val resolvedVisual = visual ?: return null
    return PaperDollEquipmentRenderer.loadAndRecolor(
        context = context,
        item = resolvedVisual.item,
        bodyType = appearance.bodyType,
        skinTone = appearance.skinTone,
        primaryRamp = resolvedVisual.primaryRamp,
        secondaryRamp = resolvedVisual.secondaryRamp,
        visualLayer = layer
    )
}

/**
 * Builds the effect overlay for one layer of an item. It returns null at the first missing piece:
 * no visual, no effect, no alternate ramp, or no source cell for that body type and layer. The
 * cell is loaded without skin tone or ramps, then handed to SpriteEffectOverlayFactory with the
 * effect's target channel and alternate ramp.
 */
private fun loadEquipmentEffectOverlay(
    context: Context,
    appearance: PaperDollAppearance,
    visual: ResolvedPaperDollItemVisual?,
    layer: PaperDollItemVisualLayer = PaperDollItemVisualLayer.MAIN
): Bitmap? {
    val resolvedVisual = visual ?: return null
    val effect = resolvedVisual.effect ?: return null
    // An effect without an alternate ramp gets no overlay bitmap, although the effect itself is
    // still passed to AnimatedSpriteEffectLayer by the caller.
    val alternateRamp = effect.alternateRamp ?: return null
    val sourceCell = PaperDollEquipmentRenderer.loadSourceCell(
        context = context,
        item = resolvedVisual.item,
        bodyType = appearance.bodyType,
        visualLayer = layer
    ) ?: return null
    return SpriteEffectOverlayFactory.createOverlay(
        source = sourceCell,
        targetChannel = effect.targetChannel,
        alternateRamp = alternateRamp
    )
}

@Composable
private fun PaperDollLayer(bitmap: Bitmap?, contentDescription: String?) {
    // A missing sprite, such as an unknown drawable name, leaves a gap in the stack instead of
    // failing.
    if (bitmap == null) return
    // FilterQuality.None samples the nearest pixel when the sprite is scaled to fill the Box, so
    // pixel-art edges stay hard instead of blurring.
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = contentDescription,
        modifier = Modifier.fillMaxSize(),
        filterQuality = FilterQuality.None
    )
}

/**
 * Loads a bare skin sprite by drawable name, takes the cell for the body type and recolors it with
 * the tone's ramp.
 */
private fun loadSkinLayer(
    context: Context,
    spriteKey: String,
    bodyType: PaperDollBodyType,
    skinTone: SkinTone
): Bitmap? {
    // getIdentifier returns 0 when this package has no drawable of that name; that case yields
    // null, so the layer is skipped rather than throwing.
    val resId = context.resources.getIdentifier(spriteKey, "drawable", context.packageName)
    if (resId == 0) return null
    // loadCell receives the body type, and its result, not the whole drawable, is what recolorSkin
    // processes.
    val source = PaperDollSpriteLoader.loadCell(context, resId, bodyType)
    return PaperDollBitmapTools.recolorSkin(source, skinTone.ramp)
}
