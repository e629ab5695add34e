/*
 * Walks one character through CharacterApi: it reads the class list, creates a mage, finds it in
 * the list, checks the name from another account, deletes it and sees an empty list. Each call
 * carries the token from GameServerRule.login, and the last call shows that an unknown token is
 * refused with HTTP 401.
 */
package com.torlaza.brandish.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CharacterApiTest {
    @get:Rule
    val server = GameServerRule()

    @Test
    fun createListCheckNameAndDeleteACharacter() {
        val token = server.login()
        // Picks the class by key rather than by position, then creates with its id.
        val mage = CharacterApi.getClasses(token).classes.first { it.classKey == "mage" }
        assertEquals("class_name_mage", mage.displayNameKey)
        assertEquals(45, mage.statProfile.weights.intelligence)

        val created = CharacterApi.createCharacter(token, "Aldric", mage.id, """{"body_type":"body_1"}""", "the_crown", 12)
        assertTrue(created.success)
        val id = created.character!!.id

        val list = CharacterApi.getCharacterList(token)
        assertTrue(list.success)
        val item = list.characters.single()
        // The first character takes slot 0 and keeps the class id it was created with.
        assertEquals(listOf(id, 0, mage.id), listOf(item.id, item.slotIndex, item.classId))
        assertEquals("Aldric", item.name)
        assertEquals("""{"body_type":"body_1"}""", item.appearanceJson)
        // A fresh account reports 4 slots in all, with 2 unlocked.
        assertEquals(4 to 2, list.maxSlots to list.unlockedSlots)

        // Another user may not take the name.
        val taken = CharacterApi.checkName(server.login("sub-2"), "aldric")
        assertTrue(taken.success)
        assertEquals(false, taken.available)
        // A suggested random name must itself pass the availability check.
        assertEquals(true, CharacterApi.checkName(token, CharacterApi.randomName(token).suggestedName!!).available)

        assertTrue(CharacterApi.deleteCharacter(token, id).success)
        assertTrue(CharacterApi.getCharacterList(token).characters.isEmpty())

        val refused = CharacterApi.getCharacterList("never-issued")
        assertFalse(refused.success)
        assertTrue(refused.error!!.startsWith("HTTP 401"))
    }
}
