/*
 * Logs through android.util.Log. Info lines appear only when isVerbose is set or force is passed;
 * errors always appear, with an optional throwable.
 */
package com.milafen.plankton.internal.helper

import android.util.Log

object Logger {
    var isVerbose = false

    /**
     * Logged only in verbose mode, unless forced.
     */
    fun log(tag: String, message: String, force: Boolean = false) {
        if (isVerbose || force) Log.i(tag, message)
    }

    fun logError(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
