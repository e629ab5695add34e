/*
 * Defines the fixed set of dye ramps, each a key, a display name and four parsed colors. It
 * collects them in All for listing and resolves a key back to its ramp through get. All colors are
 * parsed once, when the object is first used, so the whole table is built before any lookup runs.
 * get scans All rather than the individual properties, so a ramp that is declared but left out of
 * All cannot be found by key.
 */
package com.torlaza.brandish.graphics.palettes

import android.graphics.Color

object DyePalettes {

    /**
     * The key, not displayName, is what get matches, exactly and case-sensitively, so "Black" or "
     * black" would not be found.
     */
    val Black = DyeColorRamp(
        key = "black",
        displayName = "Black",
        dark = Color.parseColor("#101010"),
        mediumDark = Color.parseColor("#2A2A2A"),
        mediumLight = Color.parseColor("#505050"),
        light = Color.parseColor("#787878")
    )

    /**
     * Two-word keys join lower-case words with an underscore; a caller starting from displayName
     * must turn "Dark Gray" into "dark_gray" itself.
     */
    val DarkGray = DyeColorRamp(
        key = "dark_gray",
        displayName = "Dark Gray",
        dark = Color.parseColor("#2B2B2B"),
        mediumDark = Color.parseColor("#474747"),
        mediumLight = Color.parseColor("#676767"),
        light = Color.parseColor("#8C8C8C")
    )

    /**
     * A malformed color string here would make Color.parseColor throw IllegalArgumentException
     * while the object initializes, which breaks every later use of DyePalettes, not just this
     * ramp.
     */
    val LightGray = DyeColorRamp(
        key = "light_gray",
        displayName = "Light Gray",
        dark = Color.parseColor("#6C6C6C"),
        mediumDark = Color.parseColor("#909090"),
        mediumLight = Color.parseColor("#B6B6B6"),
        light = Color.parseColor("#DDDDDD")
    )

    /**
     * White ends the first group of four in All; the order of All, not this declaration order, is
     * what any listing built from All shows.
     */
    val White = DyeColorRamp(
        key = "white",
        displayName = "White",
        dark = Color.parseColor("#B8B8B8"),
        mediumDark = Color.parseColor("#D2D2D2"),
        mediumLight = Color.parseColor("#ECECEC"),
        light = Color.parseColor("#FFFFFF")
    )

    /**
     * Green, red, blue and yellow each come as a Dark, plain and Light trio, declared and listed
     * in that order.
     */
    val DarkGreen = DyeColorRamp(
        key = "dark_green",
        displayName = "Dark Green",
        dark = Color.parseColor("#183A18"),
        mediumDark = Color.parseColor("#2D5E2D"),
        mediumLight = Color.parseColor("#4E8B4E"),
        light = Color.parseColor("#7CB57C")
    )

    val Green = DyeColorRamp(
        key = "green",
        displayName = "Green",
        dark = Color.parseColor("#2B5B22"),
        mediumDark = Color.parseColor("#438A34"),
        mediumLight = Color.parseColor("#67B851"),
        light = Color.parseColor("#9AE07C")
    )

    val LightGreen = DyeColorRamp(
        key = "light_green",
        displayName = "Light Green",
        dark = Color.parseColor("#4F7A36"),
        mediumDark = Color.parseColor("#73A64C"),
        mediumLight = Color.parseColor("#99CC70"),
        light = Color.parseColor("#C6F0A0")
    )

    /**
     * Keys must stay unique: get returns the first ramp whose key matches, so a later duplicate
     * could never be reached.
     */
    val DarkRed = DyeColorRamp(
        key = "dark_red",
        displayName = "Dark Red",
        dark = Color.parseColor("#451515"),
        mediumDark = Color.parseColor("#6E2323"),
        mediumLight = Color.parseColor("#A53D3D"),
        light = Color.parseColor("#D86A6A")
    )

    val Red = DyeColorRamp(
        key = "red",
        displayName = "Red",
        dark = Color.parseColor("#6A1F1F"),
        mediumDark = Color.parseColor("#A53030"),
        mediumLight = Color.parseColor("#D84E4E"),
        light = Color.parseColor("#FF8888")
    )

    val LightRed = DyeColorRamp(
        key = "light_red",
        displayName = "Light Red",
        dark = Color.parseColor("#8B4A4A"),
        mediumDark = Color.parseColor("#B86A6A"),
        mediumLight = Color.parseColor("#DD9595"),
        light = Color.parseColor("#FFC7C7")
    )

    /**
     * Fields are named dark to light and ramp passes them to ColorRamp in that same order, so
     * swapping two values here swaps two shades wherever the ramp is indexed by position.
     */
    val DarkBlue = DyeColorRamp(
        key = "dark_blue",
        displayName = "Dark Blue",
        dark = Color.parseColor("#18294D"),
        mediumDark = Color.parseColor("#274577"),
        mediumLight = Color.parseColor("#446DA8"),
        light = Color.parseColor("#7296D5")
    )

    val Blue = DyeColorRamp(
        key = "blue",
        displayName = "Blue",
        dark = Color.parseColor("#214A7A"),
        mediumDark = Color.parseColor("#3270B3"),
        mediumLight = Color.parseColor("#5799DD"),
        light = Color.parseColor("#8BC4FF")
    )

    val LightBlue = DyeColorRamp(
        key = "light_blue",
        displayName = "Light Blue",
        dark = Color.parseColor("#5A83B8"),
        mediumDark = Color.parseColor("#7EA8D8"),
        mediumLight = Color.parseColor("#A9CBF0"),
        light = Color.parseColor("#D8ECFF")
    )

    /**
     * These are public vals, so callers can reference a ramp directly and skip the linear search
     * in get.
     */
    val DarkYellow = DyeColorRamp(
        key = "dark_yellow",
        displayName = "Dark Yellow",
        dark = Color.parseColor("#5B4A12"),
        mediumDark = Color.parseColor("#85701F"),
        mediumLight = Color.parseColor("#B69C39"),
        light = Color.parseColor("#E2C95A")
    )

    val Yellow = DyeColorRamp(
        key = "yellow",
        displayName = "Yellow",
        dark = Color.parseColor("#7A6218"),
        mediumDark = Color.parseColor("#B58E24"),
        mediumLight = Color.parseColor("#E3BC42"),
        light = Color.parseColor("#FFE27B")
    )

    val LightYellow = DyeColorRamp(
        key = "light_yellow",
        displayName = "Light Yellow",
        dark = Color.parseColor("#A28742"),
        mediumDark = Color.parseColor("#CDB061"),
        mediumLight = Color.parseColor("#E9D58E"),
        light = Color.parseColor("#FFF1C4")
    )

    /**
     * From Pink through LightOrange, entries come as a plain and Light pair with no Dark variant.
     */
    val Pink = DyeColorRamp(
        key = "pink",
        displayName = "Pink",
        dark = Color.parseColor("#8A4D72"),
        mediumDark = Color.parseColor("#B66796"),
        mediumLight = Color.parseColor("#DB8FBA"),
        light = Color.parseColor("#F8C3DD")
    )

    val LightPink = DyeColorRamp(
        key = "light_pink",
        displayName = "Light Pink",
        dark = Color.parseColor("#B37D98"),
        mediumDark = Color.parseColor("#D5A1B8"),
        mediumLight = Color.parseColor("#EEC5D4"),
        light = Color.parseColor("#FFE8F0")
    )

    val Purple = DyeColorRamp(
        key = "purple",
        displayName = "Purple",
        dark = Color.parseColor("#4A2B72"),
        mediumDark = Color.parseColor("#6941A6"),
        mediumLight = Color.parseColor("#8D69D0"),
        light = Color.parseColor("#B89AF2")
    )

    val LightPurple = DyeColorRamp(
        key = "light_purple",
        displayName = "Light Purple",
        dark = Color.parseColor("#7D67B6"),
        mediumDark = Color.parseColor("#9F88D7"),
        mediumLight = Color.parseColor("#C0AEEA"),
        light = Color.parseColor("#E4D7FA")
    )

    /**
     * DyeColorRamp is a data class, so two ramps with identical fields compare equal even under
     * different property names.
     */
    val Brown = DyeColorRamp(
        key = "brown",
        displayName = "Brown",
        dark = Color.parseColor("#4D2E1B"),
        mediumDark = Color.parseColor("#704326"),
        mediumLight = Color.parseColor("#9B6542"),
        light = Color.parseColor("#C99669")
    )

    val LightBrown = DyeColorRamp(
        key = "light_brown",
        displayName = "Light Brown",
        dark = Color.parseColor("#826049"),
        mediumDark = Color.parseColor("#A98263"),
        mediumLight = Color.parseColor("#CFAB87"),
        light = Color.parseColor("#E8D0B3")
    )

    val Orange = DyeColorRamp(
        key = "orange",
        displayName = "Orange",
        dark = Color.parseColor("#6A3512"),
        mediumDark = Color.parseColor("#A65018"),
        mediumLight = Color.parseColor("#D87B33"),
        light = Color.parseColor("#FFB066")
    )

    val LightOrange = DyeColorRamp(
        key = "light_orange",
        displayName = "Light Orange",
        dark = Color.parseColor("#A96B3F"),
        mediumDark = Color.parseColor("#C98A59"),
        mediumLight = Color.parseColor("#E6B183"),
        light = Color.parseColor("#FFD9B5")
    )

    /**
     * Cyan through Crimson are single dyes with no Light or Dark partner, and they fill the last
     * six places in All.
     */
    val Cyan = DyeColorRamp(
        key = "cyan",
        displayName = "Cyan",
        dark = Color.parseColor("#0E5C63"),
        mediumDark = Color.parseColor("#13818B"),
        mediumLight = Color.parseColor("#2EB7C4"),
        light = Color.parseColor("#8DE7F0")
    )

    val Magenta = DyeColorRamp(
        key = "magenta",
        displayName = "Magenta",
        dark = Color.parseColor("#66135B"),
        mediumDark = Color.parseColor("#992082"),
        mediumLight = Color.parseColor("#CC4AB3"),
        light = Color.parseColor("#F59BE4")
    )

    val Indigo = DyeColorRamp(
        key = "indigo",
        displayName = "Indigo",
        dark = Color.parseColor("#2E245D"),
        mediumDark = Color.parseColor("#45398A"),
        mediumLight = Color.parseColor("#695BC2"),
        light = Color.parseColor("#A29AF0")
    )

    val Teal = DyeColorRamp(
        key = "teal",
        displayName = "Teal",
        dark = Color.parseColor("#18504D"),
        mediumDark = Color.parseColor("#25746F"),
        mediumLight = Color.parseColor("#43A39C"),
        light = Color.parseColor("#7BD4CC")
    )

    val Olive = DyeColorRamp(
        key = "olive",
        displayName = "Olive",
        dark = Color.parseColor("#4A4E17"),
        mediumDark = Color.parseColor("#6F7524"),
        mediumLight = Color.parseColor("#98A53F"),
        light = Color.parseColor("#C5D06E")
    )

    /**
     * Crimson is declared last and also listed last in All, so it ends any listing built from All.
     */
    val Crimson = DyeColorRamp(
        key = "crimson",
        displayName = "Crimson",
        dark = Color.parseColor("#55101B"),
        mediumDark = Color.parseColor("#861A2B"),
        mediumLight = Color.parseColor("#BE3148"),
        light = Color.parseColor("#EA7286")
    )

    /**
     * Thirty ramps in listing order; object initializers run top to bottom, so every property
     * above is set before this list is built and no element is null.
     */
    val All = listOf(
        Black, DarkGray, LightGray, White,
        DarkGreen, Green, LightGreen,
        DarkRed, Red, LightRed,
        DarkBlue, Blue, LightBlue,
        DarkYellow, Yellow, LightYellow,
        Pink, LightPink,
        Purple, LightPurple,
        Brown, LightBrown,
        Orange, LightOrange,
        Cyan, Magenta, Indigo,
        Teal, Olive, Crimson
    )

    /**
     * A linear scan of All that throws NoSuchElementException for an unknown key instead of
     * returning null, unlike the effect registry's get; for example get("dark_gray") returns
     * DarkGray, while get("Dark_Gray") throws.
     */
    fun get(key: String): DyeColorRamp =
        All.first { it.key == key }
}
