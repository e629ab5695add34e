/*
 * Subscribes to the device gyroscope and accelerometer while the calling composable is in
 * composition and returns the latest combined reading. One listener serves both sensors and
 * branches on the event's sensor type. Each event replaces the remembered state with a copy that
 * changes only that sensor's axes and derived power, so the other sensor's last values carry over.
 * Reading the state value makes the caller recompose on every update, and the effect unregisters
 * the listener when it leaves composition.
 */
package com.torlaza.brandish.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import kotlin.math.abs
import kotlin.math.sqrt

@Composable
fun rememberMotionSensor(): MotionData {
    val context = LocalContext.current
    // Remembered so that listener writes survive recomposition; starts from MotionData's defaults.
    val motionData = remember { mutableStateOf(MotionData()) }

    // The Unit key registers the sensors once per entry into composition, not on every
    // recomposition.
    DisposableEffect(Unit) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
        val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

        val sensorEventListener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent?) {
                event ?: return
                // Both sensor types report three axis values at indices 0 to 2.
                val x = event.values[0]
                val y = event.values[1]
                val z = event.values[2]

                when (event.sensor.type) {
                    Sensor.TYPE_ACCELEROMETER -> {
                        // Euclidean magnitude, which includes gravity at rest: (0, 0, 9.81) gives
                        // 9.81.
                        val linearPower = sqrt((x * x + y * y + z * z).toDouble()).toFloat()
                        motionData.value = motionData.value.copy(
                            accelX = x,
                            accelY = y,
                            accelZ = z,
                            linearPower = linearPower
                        )
                    }

                    Sensor.TYPE_GYROSCOPE -> {
                        // Sum of absolute axis rates, not a Euclidean norm: (0.5, -0.2, 0.1) gives
                        // 0.8.
                        val rotationPower = abs(x) + abs(y) + abs(z)
                        motionData.value = motionData.value.copy(
                            gyroX = x,
                            gyroY = y,
                            gyroZ = z,
                            rotationPower = rotationPower
                        )
                    }
                }
            }

            override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            }
        }

        if (gyroscope != null) {
            sensorManager.registerListener(
                sensorEventListener,
                gyroscope,
                SensorManager.SENSOR_DELAY_GAME
            )
        } else {
            // Without a gyroscope, the rotation fields keep their default values.
            println("No gyroscope sensor found")
        }

        if (accelerometer != null) {
            sensorManager.registerListener(
                sensorEventListener,
                accelerometer,
                SensorManager.SENSOR_DELAY_GAME
            )
        } else {
            println("No linear acceleration sensor found")
            // -999 marks the acceleration values as unavailable
            motionData.value = motionData.value.copy(
                accelX = -999f,
                accelY = -999f,
                accelZ = -999f,
                linearPower = -999f
            )
        }

        onDispose {
            // Removes this listener from every sensor it was registered on, both here.
            sensorManager.unregisterListener(sensorEventListener)
        }
    }

    // Reading value here ties the caller's recomposition to sensor updates.
    return motionData.value
}
