/*
 * The four outcomes a sword parry can be given.
 */
package com.torlaza.brandish.models.combat.sword

enum class SwordParryResult {
    None,
    Normal,
    Perfect,
    Failed
}
