/*
 * Names the two player menu modes, Radial and Page.
 */
package com.torlaza.brandish.screens.player

enum class PlayerMenuMode {
    Radial,
    Page
}
