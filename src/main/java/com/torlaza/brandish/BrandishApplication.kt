/*
 * Initializes SfxController with the Application once, when the app process starts.
 */
package com.torlaza.brandish

import android.app.Application
import com.torlaza.brandish.controllers.audio.SfxController

class BrandishApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs before any activity is created.
        SfxController.initialize(this)
    }
}
