/*
 * Loads the hair, facial-hair, expression and item catalogs from the app's resources and checks
 * three things. The first is their order and body-type filtering. The second is that every sprite
 * key they name resolves to a drawable whose cells contain key colours. The third is that an
 * appearance written by toJson is read back the same by parseAppearance. JUnit creates one
 * instance per test, so the catalogs are loaded again for each test from the application context.
 * The round-trip test reshapes toJson's equipped_ fields into the per-slot object parseAppearance
 * takes alongside the appearance JSON.
 */
package com.torlaza.brandish.graphics.paperdoll

import android.graphics.Color
import com.torlaza.brandish.graphics.palettes.EyePalettes
import com.torlaza.brandish.graphics.palettes.HairPalettes
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType.BODY_1
import com.torlaza.brandish.graphics.paperdoll.PaperDollBodyType.BODY_2
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollEquipmentSlot
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollHideTarget
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemCatalog
import com.torlaza.brandish.graphics.paperdoll.equipment.PaperDollItemTintOverride
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode gives real bitmap decoding and real pixel reads, which the sprite check
 * depends on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaperDollCatalogsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val hair = PaperDollHairCatalog.load(context)
    private val facialHair = PaperDollFacialHairCatalog.load(context)
    private val expressions = PaperDollExpressionCatalog.load(context)
    private val items = PaperDollItemCatalog.load(context)

    @Test
    fun catalogsLoadFromRawSortedAndFilteredByBodyType() {
        // Category first (Everyday, Edgy, Fantasy), then sort_order; spacebuns is body 2 only.
        assertEquals(
            listOf("none", "buzzcut", "bob", "long", "ponytail", "mohawk"),
            hair.forBodyType(BODY_1).map { it.key }
        )
        assertEquals("spacebuns", hair.forBodyType(BODY_2).last().key)
        // An unknown hair key gives the none style rather than null, just as an unknown expression
        // gives expression1.
        assertEquals("none", hair.get("unknown").key)
        // Body 2 gets only the none facial hair, while body 1 gets five styles.
        assertEquals(listOf("none"), facialHair.forBodyType(BODY_2).map { it.key })
        assertEquals(5, facialHair.forBodyType(BODY_1).size)
        assertEquals(
            listOf("expression1", "expression2", "expression3"),
            expressions.forBodyType(BODY_1).map { it.key }
        )
        assertEquals("expression4", expressions.forBodyType(BODY_2).last().key)
        assertEquals("expression1", expressions.get("unknown").key)
        assertEquals(
            listOf("basic_shirt", "apprentice_robe", "explorer_jacket"),
            items.forSlot(PaperDollEquipmentSlot.TORSO, BODY_2).map { it.key }
        )
        // get returns null for a missing item, and passing the key as the message names whichever
        // one is missing.
        listOf("basic_pants", "basic_shirt", "shoes_sneakers", "basic_shoes").forEach { assertNotNull(it, items.get(it)) }
        // hidesLayers lists the layers an item suppresses; the renderer tests show the hooded
        // cloak removing the hat.
        assertEquals(
            setOf(PaperDollHideTarget.HAT, PaperDollHideTarget.HAIR_FRONT),
            items.get("hooded_cloak")!!.hidesLayers
        )
    }

    @Test
    fun everySpriteTheCatalogsNameIsATwoCellSheetInKeyColours() {
        // Twelve key colours; a cell passes if at least one of its pixels is exactly one of them.
        val keyColours = listOf(
            "#800080", "#B000B0", "#D000D0", "#FF00FF", "#008080", "#00A8A8", "#00D0D0", "#00FFFF",
            "#808000", "#B0B000", "#D8D800", "#FFFF00"
        ).map(Color::parseColor).toSet()
        // Gathers every sprite key the catalogs name, including each item's front, back, addon and
        // deco keys, which can be null, plus the two default body sprites.
        val spriteKeys = hair.getStyles().flatMap { listOf(it.frontSpriteKey, it.backSpriteKey) } +
            facialHair.getStyles().map { it.spriteKey } + expressions.getStyles().map { it.spriteKey } +
            items.items.flatMap { listOf(it.spriteKey, it.frontSpriteKey, it.backSpriteKey, it.addonSpriteKey, it.decoSpriteKey) } +
            listOf("pd_default_torso", "pd_default_legs")
        // Null keys are dropped and duplicates merged, so each drawable is checked once.
        for (key in spriteKeys.filterNotNull().toSet()) {
            // getIdentifier returns 0 when no drawable has the name, and the assertion then fails
            // with the key as its message.
            val id = context.resources.getIdentifier(key, "drawable", context.packageName)
            assertTrue(key, id != 0)
            for (bodyType in PaperDollBodyType.entries) {
                // Each sheet is cut once per body type into a 64 by 64 cell; a cell with no
                // key-coloured pixel fails with its key and body type named.
                val cell = PaperDollSpriteLoader.loadCell(context, id, bodyType)
                val pixels = IntArray(64 * 64).also { cell.getPixels(it, 0, 64, 0, 0, 64, 64) }
                assertTrue("$key $bodyType", pixels.any { it in keyColours })
            }
        }
    }

    @Test
    fun parseAppearanceReadsBackWhatToJsonWrote() {
        // Every body, colour and equipment field is set, and two slots get tint overrides, so the
        // round trip covers each field toJson writes.
        val original = PaperDollAppearance(
            bodyType = BODY_2,
            skinTone = PaperDollSkinTones.olive,
            expressionStyle = expressions.get("expression4"),
            eyeColor = EyePalettes.green,
            hairStyle = hair.get("spacebuns"),
            hairColor = HairPalettes.red,
            facialHairStyle = facialHair.get("stache"),
            facialHairColor = HairPalettes.gray,
            matchFacialHairColor = false,
            equippedLegs = items.get("explorer_shorts"),
            equippedTorso = items.get("apprentice_robe"),
            equippedGloves = items.get("full_gloves"),
            equippedFootwear = items.get("basic_shoes"),
            equippedFace = items.get("face_rag"),
            equippedCloak = items.get("hooded_cloak"),
            equippedHat = items.get("explorer_hat"),
            equippedBackDeco1 = items.get("feather_wings"),
            equippedBackDeco2 = items.get("feather_wings"),
            equippedShield = items.get("round_shield"),
            equippedWeapon = items.get("short_sword"),
            // The catalog has no hat addon, hat deco, necklace, belt, ring or deco items yet; any
            // item shows that the slot is written and read back.
            equippedHatAddon = items.get("explorer_hat"),
            equippedHatDeco = items.get("reading_glasses"),
            equippedNecklace = items.get("face_rag"),
            equippedBelt = items.get("basic_pants"),
            equippedRingLeft = items.get("full_gloves"),
            equippedRingRight = items.get("basic_shoes"),
            equippedDeco1 = items.get("oak_staff"),
            equippedDeco2 = items.get("basic_shirt"),
            tintOverrides = mapOf(
                PaperDollEquipmentSlot.TORSO to PaperDollItemTintOverride(primaryPaletteKey = "red"),
                PaperDollEquipmentSlot.CLOAK to PaperDollItemTintOverride("blue", "gold", "fire")
            )
        )
        val json = original.toJson()
        // The server hands the equipped items back per slot, an item's own tint in its instance_json,
        // and a slot's second item under the slot's name in capitals.
        val equipped = JSONObject()
        json.keys().asSequence().filter { it.startsWith("equipped_") }.forEach {
            val slot = it.removePrefix("equipped_")
            // The slot name after equipped_ loses its trailing 1s, or loses a trailing 2 and is
            // upper-cased, so x1 and x2 become x and X, and a name with no digit, such as torso,
            // stays as it is.
            val slotKey = if (slot.endsWith('2')) slot.dropLast(1).uppercase() else slot.trimEnd('1')
            // Each entry holds only the item_key string that toJson wrote for that field.
            equipped.put(slotKey, JSONObject().put("item_key", json.getString(it)))
        }
        // The torso item carries its own primary and secondary tint, to be merged with the
        // character-level red.
        equipped.getJSONObject("torso").put("instance_json", """{"tint_overrides":{"primary":"blue","secondary":"gold"}}""")

        val parsed = PaperDollParser.parseAppearance(json.toString(), equipped.toString(), hair, facialHair, expressions, items)

        // The character-level primary wins over the item's; the item's secondary stays.
        val torsoTint = PaperDollItemTintOverride(primaryPaletteKey = "red", secondaryPaletteKey = "gold")
        // Comparing whole data objects checks every slot, colour and override in a single
        // assertion.
        assertEquals(original.copy(tintOverrides = original.tintOverrides + (PaperDollEquipmentSlot.TORSO to torsoTint)), parsed)
        // Malformed appearance JSON gives null instead of throwing.
        assertNull(PaperDollParser.parseAppearance("{", null, hair, facialHair, expressions, items))
    }
}
