/*
 * Defines the hair colour choices as HairPalette values whose four-shade ramps are built by
 * colorRamp from hex strings, collects them in one ordered list, and resolves a stored key back to
 * its palette. Lookup scans that list case-insensitively and returns brown when nothing matches,
 * so every palette that should be selectable has to be both declared here and added to the list.
 */
package com.torlaza.brandish.graphics.palettes

import com.torlaza.brandish.graphics.colorRamp

/**
 * Hair palettes. Each ramp has 4 shades, dark → light.
 */
object HairPalettes {

    val black = HairPalette(
        key = "black",
        displayName = "Black",
        ramp = colorRamp("#07070A", "#17161B", "#302D35", "#56505E"),
    )

    val darkBrown = HairPalette(
        key = "dark_brown",
        displayName = "Dark Brown",
        ramp = colorRamp("#140B07", "#2D1B13", "#513425", "#7B5840"),
    )

    /**
     * This is the fallback for get: any blank, misspelt or retired key resolves to this palette,
     * so renaming or removing it changes what unknown keys render as.
     */
    val brown = HairPalette(
        key = "brown",
        displayName = "Brown",
        ramp = colorRamp("#281309", "#4E2A16", "#80502E", "#BD7E4D"),
    )

    val lightBrown = HairPalette(
        key = "light_brown",
        displayName = "Light Brown",
        ramp = colorRamp("#34200F", "#674322", "#A1713E", "#D6A467"),
    )

    val blonde = HairPalette(
        key = "blonde",
        displayName = "Blonde",
        ramp = colorRamp("#4A3710", "#82641F", "#C2A144", "#F2D87A"),
    )

    /**
     * Lookup goes by key, not by display name, so get("Platinum") finds no match and returns
     * brown; only "platinum_blonde", in any case, resolves here.
     */
    val platinumBlonde = HairPalette(
        key = "platinum_blonde",
        displayName = "Platinum",
        ramp = colorRamp("#55514B", "#8E8980", "#CBC5B8", "#FFF9E8"),
    )

    val auburn = HairPalette(
        key = "auburn",
        displayName = "Auburn",
        ramp = colorRamp("#32100B", "#672217", "#A74728", "#E07846"),
    )

    val red = HairPalette(
        key = "red",
        displayName = "Red",
        ramp = colorRamp("#3C0907", "#7B1710", "#C3341D", "#F16A3A"),
    )

    val gray = HairPalette(
        key = "gray",
        displayName = "Gray",
        ramp = colorRamp("#24252A", "#4D5058", "#858A94", "#C8CDD4"),
    )

    val white = HairPalette(
        key = "white",
        displayName = "White",
        ramp = colorRamp("#4B4F58", "#858B96", "#C5CDD5", "#F7FCFF"),
    )

    val blue = HairPalette(
        key = "blue",
        displayName = "Blue",
        ramp = colorRamp("#111B46", "#243D85", "#4674C5", "#8DB9FF"),
    )

    val green = HairPalette(
        key = "green",
        displayName = "Green",
        ramp = colorRamp("#12351B", "#256B37", "#4FA864", "#9AE3A4"),
    )

    val purple = HairPalette(
        key = "purple",
        displayName = "Purple",
        ramp = colorRamp("#28103D", "#57226F", "#9047AE", "#D58CEA"),
    )

    val pink = HairPalette(
        key = "pink",
        displayName = "Pink",
        ramp = colorRamp("#49152E", "#8C315D", "#D05D91", "#FFA8CE"),
    )

    /**
     * get returns the first entry whose key equals the argument ignoring case, so keys must stay
     * distinct under case folding; for example, get("Light_Brown") yields lightBrown.
     */
    val all: List<HairPalette> = listOf(
        black, darkBrown, brown, lightBrown, blonde, platinumBlonde,
        auburn, red, gray, white, blue, green, purple, pink,
    )

    /** Case-insensitive lookup by key; unknown keys fall back to [brown]. */
    fun get(key: String): HairPalette =
        all.firstOrNull { it.key.equals(key, ignoreCase = true) } ?: brown
}
