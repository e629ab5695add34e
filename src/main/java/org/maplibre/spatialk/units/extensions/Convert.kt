@file:JvmName("Utils")
@file:JvmMultifileClass

package org.maplibre.spatialk.units.extensions

import org.maplibre.spatialk.units.AreaUnit
import org.maplibre.spatialk.units.LengthUnit
import org.maplibre.spatialk.units.RotationUnit

/** Converts this value from one [AreaUnit] to another [AreaUnit]. */
public fun Double.convert(from: AreaUnit, to: AreaUnit): Double =
    this * from.metersSquaredPerUnit / to.metersSquaredPerUnit

/** Converts this value from one [LengthUnit] to another [LengthUnit]. */
public fun Double.convert(from: LengthUnit, to: LengthUnit): Double =
    this * from.metersPerUnit / to.metersPerUnit

/** Converts this value from one [RotationUnit] to another [RotationUnit]. */
public fun Double.convert(from: RotationUnit, to: RotationUnit): Double =
    this * from.degreesPerUnit / to.degreesPerUnit
