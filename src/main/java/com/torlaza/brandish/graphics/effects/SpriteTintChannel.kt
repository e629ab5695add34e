/*
 * Names the three ramps an overlay can recolor, each tied to one fixed source ramp.
 */
package com.torlaza.brandish.graphics.effects

enum class SpriteTintChannel {
    SKIN,
    PRIMARY,
    SECONDARY
}
