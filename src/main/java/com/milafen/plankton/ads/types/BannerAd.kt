package com.milafen.plankton.ads.types

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.ActivityTracker
import com.milafen.plankton.ads.data.BannerPosition

/**
 * A banner unit, shown in a full-screen container over the current activity.
 */
interface BannerAd : AdProvider {
    var container: RelativeLayout?
    var position: BannerPosition
    var isAdaptive: Boolean

    /**
     * Adds the container to the current activity once, and places the view in it at position.
     */
    fun attachView(view: View) {
        ActivityTracker.get { activity ->
            val layout = container ?: RelativeLayout(activity).also {
                activity.addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                container = it
            }
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.addRule(if (position == BannerPosition.TOP) RelativeLayout.ALIGN_PARENT_TOP else RelativeLayout.ALIGN_PARENT_BOTTOM)
            layout.addView(view, params)
        }
    }

    /**
     * Empties the container and takes it off the activity.
     */
    fun onDetach() {
        container?.let {
            it.removeAllViews()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        container = null
    }

    /**
     * Lays the container out again for the size of the loaded banner.
     */
    fun refreshSize() {
        container?.requestLayout()
    }
}
