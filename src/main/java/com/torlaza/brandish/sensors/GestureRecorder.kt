/*
 * Reduces a list of motion samples to one GestureSummary with durations, peak values and a
 * weapon-motion guess. First and last list entries set the time spans, so samples must be in time
 * order.
 */
package com.torlaza.brandish.sensors

import kotlin.math.abs

fun summarizeGesture(
    samples: List<MotionSample>
): GestureSummary {
    // maxOf throws on an empty list, so an empty recording returns the all-default summary
    // instead.
    if (samples.isEmpty()) {
        return GestureSummary()
    }

    val durationMs = samples.last().time - samples.first().time

    val peakRotation =
        samples.maxOf { sample ->
            sample.rotationPower
        }

    val peakLinear =
        samples.maxOf { sample ->
            sample.linearPower
        }

    // Active means rotation above 12 or linear above 6. The span runs from the first to the last
    // active sample, quiet gaps included, and is 0 with fewer than two.
    val active =
        samples.filter { sample ->

            sample.rotationPower > 12f ||
                    sample.linearPower > 6f
        }

    val activeDuration =
        if (active.size >= 2) {

            active.last().time -
                    active.first().time
        } else {
            0L
        }

    // Branch order settles overlaps. With peakLinear 7 and activeDuration 100, Dagger Jab wins
    // although 100 is also under 180, so Gun / Crossbow Jerk is reached only below 60 ms.
    val guess =

        if (
            peakRotation > 18f &&
            activeDuration > 450L
        ) {

            "Sword Slash"

        } else if (

            peakLinear > 5f &&
            activeDuration in 60..220
        ) {

            "Dagger Jab"

        } else if (

            peakLinear > 5f &&
            activeDuration < 180L
        ) {

            "Gun / Crossbow Jerk"

        } else if (

            peakLinear > 4f &&
            activeDuration > 250L
        ) {

            "Bow Motion"

        } else {

            "Unknown Motion"
        }

    return GestureSummary(

        durationMs = durationMs,

        activeDurationMs = activeDuration,

        peakRotation = peakRotation,

        peakLinear = peakLinear,

        sampleCount = samples.size,

        peakAccelX = samples.maxOf { abs(it.accelX) },

        peakAccelY = samples.maxOf { abs(it.accelY) },

        peakAccelZ = samples.maxOf { abs(it.accelZ) },
        guess = guess
    )
}
