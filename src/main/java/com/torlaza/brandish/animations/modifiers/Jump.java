/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.torlaza.brandish.animations.modifiers;

public class Jump {
}
