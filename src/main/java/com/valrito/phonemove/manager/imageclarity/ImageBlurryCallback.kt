/*
 * Defines how a finished scan reports the paths it judged blurry.
 */
package com.valrito.phonemove.manager.imageclarity

interface ImageBlurryCallback {
    fun onBlurryImageFoundCallback(result: List<String>)
}
