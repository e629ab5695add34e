/*
 * Pairs a text value with a flag marking it missing, file-private.
 */
package com.torlaza.brandish.labs

private data class ResolvedString(val value: String, val missing: Boolean)
