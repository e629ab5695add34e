package com.torlaza.brandish.ui.pixel

/** A single animated sprite expressed as a list of frame regions. */
data class AnimatedSpriteDefinition(
    val frames: List<SpriteRegion>
)
