/*
 * Names the five character creation steps as enum constants, in declaration order.
 */
package com.torlaza.brandish.screens

enum class CharacterCreationStep { Class, Appearance, Zodiac, BirthdayDay, Identity }
