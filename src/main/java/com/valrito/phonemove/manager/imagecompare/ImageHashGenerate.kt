/*
 * Computes a 64-character perceptual hash of 0s and 1s for a bitmap. hash passes the bitmap
 * through OpenCV in this order: an RGBA Mat, one gray channel, a 32x32 resize, 32-bit floats, and
 * then a discrete cosine transform. It then reads the low-frequency 8x8 corner of the result. Any
 * exception along the way is printed, and an empty string is returned.
 */
package com.valrito.phonemove.manager.imagecompare

import android.graphics.Bitmap
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object ImageHashGenerate {
    fun hash(origin: Bitmap): String {
        return try {
            val dstCV32F = useDCT(
                bitmap2Mat(origin)
                    .rgba2Gray()
                    .resizePhoto()
                    .convert2CV32F()
            )

            dstCV32F.getHash()
        } catch (e: Throwable) {
            e.printStackTrace()
            ""
        }

    }

    private fun bitmap2Mat(bitmap: Bitmap): Mat {
        val src = Mat()
        Utils.bitmapToMat(bitmap, src)
        return src
    }


    /**
     * Utils.bitmapToMat yields four RGBA channels; gray gives the single channel that DCT and the
     * 32x32 resize expect.
     */
    private fun Mat.rgba2Gray(): Mat {
        val result = Mat()
        Imgproc.cvtColor(this, result, Imgproc.COLOR_RGBA2GRAY)
        return result
    }

    private fun Mat.resizePhoto(): Mat {
        val result = Mat()
        Imgproc.resize(this, result, Size(32.0, 32.0), 2.0)
        return result
    }

    /**
     * Converts in place and returns the same Mat, because Core.dct needs floating-point input.
     */
    private fun Mat.convert2CV32F(): Mat {
        this.convertTo(this, CvType.CV_32FC1)
        return this
    }


    /**
     * 离散余弦变换
     */
    fun useDCT(src: Mat): Mat {
        val result = Mat()
        Core.dct(src, result)
        return result
    }

    /**
     * Takes the mean of the top-left 8x8 DCT coefficients, each truncated to Int, and writes 1 for
     * a coefficient at or above that mean; with a mean of 12.5, a 12 gives 0 and a 13 gives 1.
     */
    private fun Mat.getHash(): String {
        val pixels = IntArray(8 * 8)
        var count = 0.0
        for (i in 0..7) {
            val cursor = i * 8
            for (j in 0..7) {
                val pixelData = this[i, j]
                pixels[cursor + j] = pixelData[0].toInt();
                count += pixels[cursor + j]
            }
        }

        count /= 64
        var result = ""
        for (i in 0..63) {
            result += if (pixels[i] < count) 0 else 1
        }
        return result
    }
}
