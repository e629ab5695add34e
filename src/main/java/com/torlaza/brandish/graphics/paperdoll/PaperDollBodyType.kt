/*
 * Lists the two body variants, each with the cellIndex that forBodyType switches on.
 */
package com.torlaza.brandish.graphics.paperdoll

enum class PaperDollBodyType(val cellIndex: Int) {
    BODY_1(0),
    BODY_2(1)
}
