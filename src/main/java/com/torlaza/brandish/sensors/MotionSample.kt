/*
 * Holds one timestamped motion reading: rotation and linear power plus raw gyroscope and
 * accelerometer axes.
 */
package com.torlaza.brandish.sensors

data class MotionSample(
    val time: Long,
    val rotationPower: Float,
    val linearPower: Float,
    val gyroX: Float,
    val gyroY: Float,
    val gyroZ: Float,
    val accelX: Float,
    val accelY: Float,
    val accelZ: Float
)
