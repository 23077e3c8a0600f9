/*
 * Publishes itself as instance in onCreate and registers ActivityTracker there. Reading instance
 * before onCreate throws UninitializedPropertyAccessException.
 */
package com.milafen.plankton.internal

import android.app.Application
import app.ActivityTracker

class PlanktonApplication : Application() {

    companion object {
        lateinit var instance: PlanktonApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(ActivityTracker)
    }
}
