/*
 * One motion reading of gyro and accel axes plus rotationPower and linearPower, all defaulting to
 * zero.
 */
package com.torlaza.brandish.sensors

data class MotionData(
    val gyroX: Float = 0f,
    val gyroY: Float = 0f,
    val gyroZ: Float = 0f,
    val rotationPower: Float = 0f,
    val accelX: Float = 0f,
    val accelY: Float = 0f,
    val accelZ: Float = 0f,

    val linearPower: Float = 0f
)
