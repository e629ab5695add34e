/*
 * The app's navigable screens, from login and mode selection through gameplay screens to several
 * labs.
 */
package com.torlaza.brandish.navigation

enum class AppScreen {
    Login,
    ModeSelect,
    CharacterSelect,
    Home,
    Character,
    Inventory,
    Labs,
    WeaponLab,
    MapLab,
    CharacterCreation,
    Adventure,
    SpriteTintLab,
    PaperDollLab,
    UserInterfaceLab,
    ZodiacLab
}
