package com.torlaza.brandish.screens

import com.torlaza.brandish.map.objects.MapMonster
import com.torlaza.brandish.network.MonsterApi

/**
 * Returns MonsterApi.getMonsters() as it stands at the moment of the call.
 */
fun fetchMonsters(): List<MapMonster> {
    return MonsterApi.getMonsters()
}
