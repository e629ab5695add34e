/*
 * Declares an empty class Shake with no members or behavior.
 */
package com.torlaza.brandish.animations.modifiers

class Shake
