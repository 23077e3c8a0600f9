// Stand-in for the LevelPlay SDK (package com.unity3d.mediation): no ads are fetched. init succeeds, on the main
// looper, for any app key that is not blank. A load fails before init and with 520 while the device has no network;
// otherwise it loads on the main looper.
package com.unity3d.mediation

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper

data class LevelPlayConfiguration(val appKey: String)

class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

class LevelPlayInitRequest private constructor(val appKey: String) {
    class Builder(private val appKey: String) {
        fun build() = LevelPlayInitRequest(appKey)
    }
}

interface LevelPlayInitListener {
    fun onInitSuccess(configuration: LevelPlayConfiguration)
    fun onInitFailed(error: LevelPlayInitError)
}

class LevelPlayAdInfo(val adUnitId: String, val adFormat: String, val adNetwork: String)

class LevelPlayAdError(val adUnitId: String?, val errorCode: Int, val errorMessage: String)

class LevelPlayAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = LevelPlayAdSize(320, 50)

        /** As wide as the screen, and 90 dp high from 728 dp on; none where a banner does not fit. */
        @JvmStatic
        fun createAdaptiveAdSize(context: Context): LevelPlayAdSize? {
            val width = context.resources.configuration.screenWidthDp
            return if (width < BANNER.width) null else LevelPlayAdSize(width, if (width >= 728) 90 else 50)
        }
    }
}

object LevelPlay {
    const val NETWORK = "LevelPlay"

    /** The application that init succeeded for. */
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context, initRequest: LevelPlayInitRequest, initListener: LevelPlayInitListener) {
        Handler(Looper.getMainLooper()).post {
            if (initRequest.appKey.isBlank()) {
                initListener.onInitFailed(LevelPlayInitError(501, "The app key is blank."))
            } else {
                this.context = context.applicationContext
                initListener.onInitSuccess(LevelPlayConfiguration(initRequest.appKey))
            }
        }
    }

    internal fun request(adUnitId: String, adFormat: String, onLoaded: (LevelPlayAdInfo) -> Unit, onFailed: (LevelPlayAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val network = context?.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo
            when {
                context == null -> onFailed(LevelPlayAdError(adUnitId, 626, "LevelPlay is not initialized."))
                network?.isConnected != true -> onFailed(LevelPlayAdError(adUnitId, 520, "No internet connection."))
                else -> onLoaded(LevelPlayAdInfo(adUnitId, adFormat, NETWORK))
            }
        }
    }
}
