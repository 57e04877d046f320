package com.valrito.phonemove.manager.imagecompare

abstract class ProgressCallback {

    /**
     * Resets index so a reused callback counts from zero for the new total.
     */
    fun setTotal(total: Int) {
        this.total = total
        index = 0
    }

    internal var total: Int = 0
    internal var index: Int = 0

    abstract fun onProgressUpdate(total: Int, index: Int)

    abstract fun onFinished()
}
