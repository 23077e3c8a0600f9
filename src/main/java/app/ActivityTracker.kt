package app

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.os.Bundle
import com.milafen.plankton.internal.PlanktonApplication
import java.lang.ref.WeakReference

/**
 * Remembers the game's current activity, weakly, from the lifecycle callbacks that
 * PlanktonApplication registers. Blocks handed to get wait until an activity is there.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var activity: WeakReference<Activity>? = null
    private val pending = mutableListOf<(Activity) -> Unit>()

    fun currentActivity(): Activity? = activity?.get()

    /**
     * Runs the block on the current activity's UI thread, or once an activity is created or resumed.
     */
    fun get(block: (Activity) -> Unit) {
        val current = currentActivity()
        if (current != null) current.runOnUiThread { block(current) } else synchronized(pending) { pending.add(block) }
    }

    /**
     * Reads a meta-data value from the application's manifest; null when it is not there.
     */
    fun metaData(key: String): String? {
        val application = PlanktonApplication.instance
        return application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)
    }

    private fun track(activity: Activity) {
        this.activity = WeakReference(activity)
        val blocks = synchronized(pending) { pending.toList().also { pending.clear() } }
        blocks.forEach { block -> activity.runOnUiThread { block(activity) } }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = track(activity)

    override fun onActivityResumed(activity: Activity) = track(activity)

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity() == activity) this.activity = null
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
