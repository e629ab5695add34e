/*
 * Maps a level to the ramp of the highest threshold not above it.
 */
package com.torlaza.brandish.graphics

class LeveledRampList(entries: List<LeveledRampEntry>) {
    private val sortedEntries = entries.sortedBy { it.minimumLevel }

    init { require(sortedEntries.isNotEmpty()) { "A leveled ramp list must contain at least one entry." } }

    fun forLevel(level: Int): ColorRamp {
        // Levels below every threshold get the lowest entry's ramp.
        return sortedEntries.lastOrNull { level >= it.minimumLevel }?.ramp ?: sortedEntries.first().ramp
    }
}
