package com.torlaza.brandish.graphics

// Regular and boss variants share the same tiers and differ in scale multiplier.
// Unknown API values fall back to LOW_SPAWN.
enum class SpawnTier(val scaleMultiplier: Float, val isBoss: Boolean) {
    LOW_SPAWN(1.00f, false),
    MEDIUM_SPAWN(1.15f, false),
    HIGH_SPAWN(1.30f, false),
    EPIC_SPAWN(1.50f, false),
    /**
     * Each boss tier uses the multiplier of the regular tier one step above.
     */
    LOW_BOSS(1.15f, true),
    MEDIUM_BOSS(1.30f, true),
    HIGH_BOSS(1.50f, true),
    EPIC_BOSS(1.70f, true);

    companion object {
        /**
         * Matching ignores case; a null or unknown name gives LOW_SPAWN.
         */
        fun fromApi(value: String?): SpawnTier = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: LOW_SPAWN
    }
}
