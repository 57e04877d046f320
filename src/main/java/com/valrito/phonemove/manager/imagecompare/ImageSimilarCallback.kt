/*
 * Callback that receives a map from each string key to a set of strings.
 */
package com.valrito.phonemove.manager.imagecompare

public interface ImageSimilarCallback {
    fun onSimilarImageFoundCallback(result: Map<String, @JvmSuppressWildcards Set<String>>)
}
