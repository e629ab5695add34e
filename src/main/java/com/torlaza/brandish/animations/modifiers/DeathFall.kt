/*
 * Declares DeathFall, a class with no members or behavior.
 */
package com.torlaza.brandish.animations.modifiers

class DeathFall {

}
