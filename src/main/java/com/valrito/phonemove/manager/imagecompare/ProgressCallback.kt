/*
 * Holds a total and a running index for progress reports. setTotal resets the index, and
 * dispatchProgressUpdate advances it and reports on the main thread.
 */
package com.valrito.phonemove.manager.imagecompare

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

abstract class ProgressCallback {

    fun setTotal(total: Int) {
        this.total = total
        index = 0
    }

    internal var total: Int = 0
    internal var index: Int = 0

    abstract fun onProgressUpdate(total: Int, index: Int)

    abstract fun onFinished()
}

fun dispatchProgressUpdate(callback: ProgressCallback) {
    CoroutineScope(Dispatchers.Main).launch {
        // The index grows on every call, but the reported value is capped at total: with a total
        // of 3, five calls report 3.
        callback.onProgressUpdate(callback.total, min(callback.total, ++callback.index))
    }
}
