package com.torlaza.brandish.labs

/**
 * Kotlin makes this file-private, so only this file can refer to it.
 */
private enum class BodyEditorSection { SKIN, HAIR }
