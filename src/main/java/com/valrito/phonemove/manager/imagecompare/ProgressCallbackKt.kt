@file:JvmName("ProgressCallbackKt")

package com.valrito.phonemove.manager.imagecompare

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * Each call advances index by one and reports on the main thread; index is capped at total so
 * extra calls never report beyond it.
 */
fun dispatchProgressUpdate(callback: ProgressCallback) {
    CoroutineScope(Dispatchers.Main).launch {
        callback.onProgressUpdate(callback.total, min(callback.total, ++callback.index))
    }
}
