/*
 * Lists the player menu tabs in declaration order, with no extra data.
 */
package com.torlaza.brandish.screens

enum class PlayerMenuTab { Character, Inventory, Equipment, Quests, Codex, Settings }
