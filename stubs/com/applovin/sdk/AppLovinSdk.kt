// Stand-in for the AppLovin MAX SDK's core (package com.applovin.sdk): one SDK per application, initialized on the
// main looper, mediating only its own network. It fetches nothing.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.WeakHashMap

class AppLovinSdkSettings {
    var isVerboseLoggingEnabled = false
        private set

    fun setVerboseLogging(enabled: Boolean) {
        isVerboseLoggingEnabled = enabled
    }
}

data class AppLovinSdkConfiguration(val mediationProvider: String?)

class AppLovinSdkInitializationConfiguration private constructor(val sdkKey: String, val mediationProvider: String?) {

    class Builder internal constructor(private val sdkKey: String) {
        private var mediationProvider: String? = null

        fun setMediationProvider(mediationProvider: String) = apply { this.mediationProvider = mediationProvider }

        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, mediationProvider)
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String, context: Context?) = Builder(sdkKey)
    }
}

class AppLovinSdk private constructor() {

    interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    val settings = AppLovinSdkSettings()
    var isInitialized = false
        private set
    var availableMediatedNetworks: List<String> = emptyList()
        private set

    fun initialize(configuration: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener?) {
        Handler(Looper.getMainLooper()).post {
            if (configuration.sdkKey.isNotBlank()) {
                isInitialized = true
                // Only its own network is listed here; the SDK lists the mediated networks whose
                // adapters the app includes.
                availableMediatedNetworks = listOf(NETWORK)
                listener?.onSdkInitialized(AppLovinSdkConfiguration(configuration.mediationProvider))
            }
        }
    }

    companion object {
        const val NETWORK = "AppLovin"
        private val instances = WeakHashMap<Context?, AppLovinSdk>()

        @JvmStatic
        fun getInstance(context: Context?): AppLovinSdk =
            synchronized(instances) { instances.getOrPut(context?.applicationContext) { AppLovinSdk() } }
    }
}
