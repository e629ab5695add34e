/*
 * Decides which paper-doll layers to draw from the items an appearance has equipped. It gathers
 * the equipped items and takes the union of every layer they hide. Separately, it picks the
 * strictest hair rule among them. Hair layers need both that rule and their own hide target to
 * allow them.
 */
package com.torlaza.brandish.graphics.paperdoll

import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollHairVisibility
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollHideTarget
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemStyle

object PaperDollVisibilityResolver {
    fun resolve(appearance: PaperDollAppearance): PaperDollLayerVisibility {
        // Only these thirteen slots affect visibility, so necklace, belt, rings and the two DECO
        // slots never hide anything here.
        val equippedItems = listOfNotNull(
            appearance.equippedFace,
            appearance.equippedCloak,
            appearance.equippedHat,
            appearance.equippedHatAddon,
            appearance.equippedHatDeco,
            appearance.equippedTorso,
            appearance.equippedGloves,
            appearance.equippedLegs,
            appearance.equippedFootwear,
            appearance.equippedBackDeco1,
            appearance.equippedBackDeco2,
            appearance.equippedShield,
            appearance.equippedWeapon
        )

        val hiddenLayers = equippedItems.flatMap { it.hidesLayers }.toSet()
        val hairVisibility = strongestHairVisibility(equippedItems)
        // With HIDE_INCOMPATIBLE, hair stays only when the chosen style reports that it can
        // display under a helmet.
        val hairAllowed = when (hairVisibility) {
            PaperDollHairVisibility.SHOW_ALL -> true
            PaperDollHairVisibility.HIDE_INCOMPATIBLE -> appearance.hairStyle.canDisplayUnderHelmet
            PaperDollHairVisibility.HIDE_ALL -> false
        }

        // Facial hair, eyes and expression respond only to hide targets, not to the hair rule.
        return PaperDollLayerVisibility(
            showExpression = PaperDollHideTarget.EXPRESSION !in hiddenLayers,
            showEyes = PaperDollHideTarget.EYES !in hiddenLayers,
            showFacialHair = PaperDollHideTarget.FACIAL_HAIR !in hiddenLayers,
            showHairFront = hairAllowed && PaperDollHideTarget.HAIR_FRONT !in hiddenLayers,
            showHairBack = hairAllowed && PaperDollHideTarget.HAIR_BACK !in hiddenLayers,
            showFace = PaperDollHideTarget.FACE !in hiddenLayers,
            showHatAddon = PaperDollHideTarget.HAT_ADDON !in hiddenLayers,
            showHat = PaperDollHideTarget.HAT !in hiddenLayers,
            showHatDeco = PaperDollHideTarget.HAT_DECO !in hiddenLayers,
            showCloakFront = PaperDollHideTarget.CLOAK_FRONT !in hiddenLayers,
            showCloakBack = PaperDollHideTarget.CLOAK_BACK !in hiddenLayers
        )
    }

    /**
     * Picks the most restrictive value present: a hat with HIDE_INCOMPATIBLE plus a cloak with
     * HIDE_ALL gives HIDE_ALL. No items, or none that restrict hair, gives SHOW_ALL.
     */
    private fun strongestHairVisibility(items: List<PaperDollItemStyle>): PaperDollHairVisibility = when {
        items.any { it.hairVisibility == PaperDollHairVisibility.HIDE_ALL } -> PaperDollHairVisibility.HIDE_ALL
        items.any { it.hairVisibility == PaperDollHairVisibility.HIDE_INCOMPATIBLE } -> PaperDollHairVisibility.HIDE_INCOMPATIBLE
        else -> PaperDollHairVisibility.SHOW_ALL
    }
}
