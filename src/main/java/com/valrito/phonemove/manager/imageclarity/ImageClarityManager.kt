/*
 * Scans a list of image folder entries for blur off the main thread and keeps each path's verdict
 * in a text cache file, so later runs only analyse paths without a verdict. init reads the cache
 * and drops paths not in the current list. It checks the remaining paths in parallel coroutines,
 * writes the cache back, then rebuilds the blurry list and reports it on the main thread. Each
 * check shrinks the bitmap and judges blur from the largest non-white pixel of its Laplacian.
 * IMAGE_RESULT is the map shared by all these steps.
 */
package com.valrito.phonemove.manager.imageclarity

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import com.valrito.phonemove.bean.ImgFolderBean
import com.valrito.phonemove.manager.imagecompare.ProgressCallback
import com.valrito.phonemove.manager.imagecompare.dispatchProgressUpdate
import com.valrito.phonemove.manager.imagecompare.loadBitmapFromFile
import com.valrito.phonemove.utils.Const
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

object ImageClarityManager {

    private const val TAG = "ImageClarityManager"

    /**
     * Holds the last run's blurry paths. This same list instance is handed to the callback and is
     * cleared at the start of the next rebuild.
     */
    private val BLURRY_IMAGE = CopyOnWriteArrayList<String>()

    /**
     * Stores one line per path in the form path, SPLIT_MARK, then true or false.
     */
    private val cacheFile: File = File(Const.getCacheFolder(), "image_blurry_cache")

    /**
     * Sets the width and height limit passed to loadBitmapFromFile, so the OpenCV pass works on
     * small bitmaps.
     */
    private const val BITMAP_MAX_SIZE = 100

    private const val SPLIT_MARK = "#->#"

    /**
     * Maps each path to its verdict, where true means blurry. It is a concurrent map because many
     * async checks write to it at once.
     */
    private val IMAGE_RESULT = ConcurrentHashMap<String, Boolean>()

    fun init(imageFolders: List<ImgFolderBean>, callback: ImageBlurryCallback, progressCallback: ProgressCallback) {
        Log.d(TAG, "init:$imageFolders")
        CoroutineScope(Dispatchers.IO).launch {
            readResultFromCache()
            // Only this run's paths are kept, so deleted or unselected images are not reported.
            IMAGE_RESULT.keys.retainAll(imageFolders.mapNotNull { it.dir }.toSet())

            // Only paths with no verdict yet are analysed. For example, 10 entries with 7 already
            // cached leave 3 checks and a progress total of 3.
            val list = imageFolders.asSequence().map { it.dir }.filterNotNull().filter { !IMAGE_RESULT.containsKey(it) }.toList()
            Log.d(TAG, "init fileList size:${list.size}")
            progressCallback.total = list.size
            dispatchProgressUpdate(progressCallback)

            list.map { f ->
                CoroutineScope(Dispatchers.IO).async {
                    dispatchProgressUpdate(progressCallback)
                    checkBlurryImage(f)
                }
            }.awaitAll()

            // Writes the whole map, meaning the surviving cached verdicts plus the new ones.
            saveResultToCache()

            BLURRY_IMAGE.clear()
            // Built from the whole map, which holds only this run's paths.
            BLURRY_IMAGE.addAll(IMAGE_RESULT.filter { it.value }.map { it.key }.toList())
            // Switches to the main thread, so the finish and result callbacks run there.
            CoroutineScope(Dispatchers.Main).launch {
                progressCallback.onFinished()
                callback.onBlurryImageFoundCallback(BLURRY_IMAGE)
            }
            Log.d(TAG, "init finish BLURRY_IMAGE:$BLURRY_IMAGE")
        }
    }

    /*
    * Checks whether the image at the given path is blurry and stores the result in IMAGE_RESULT.
    * @param file the image file path
    * */
    internal fun checkBlurryImage(file: String) {
        // This outer catch covers bitmap loading failures. No verdict is stored in that case, so
        // the path is checked again on the next run.
        try {
            Log.d(TAG, "checkBlurryImage start:$file")
            val bitmap = loadBitmapFromFile(file, BITMAP_MAX_SIZE, BITMAP_MAX_SIZE)
            Log.d(TAG, "checkBlurryImage load bitmap finish :$file")
            // If analysis fails, false is recorded, so the path is cached as not blurry and is not
            // retried.
            try {
                IMAGE_RESULT[file] = isBlurByOpenCV(bitmap)
            } catch (e: Throwable) {
                IMAGE_RESULT[file] = false
                Log.d(TAG, "checkBlurryImage exception:$file")
                e.printStackTrace()
            }
            Log.d(TAG, "checkBlurryImage ImageHashGenerate finish :$file -> ${IMAGE_RESULT[file]}")
        } catch (e: Throwable) {
            Log.d(TAG, "checkBlurryImage exception:$file")
            e.printStackTrace()
        }
    }

    private fun isBlurByOpenCV(image: Bitmap): Boolean {
        val cvType = CvType.CV_8UC1
        var tmp = Mat()
        // Converts the bitmap to an RGBA Mat and then to a single-channel gray Mat, which is the
        // input to the Laplacian.
        Utils.bitmapToMat(image, tmp)
        val gray = Mat()
        Imgproc.cvtColor(tmp, gray, Imgproc.COLOR_RGBA2GRAY)
        tmp = Mat()
        val imgCopy = Bitmap.createBitmap(image)
        Utils.bitmapToMat(imgCopy, tmp)
        val laplacianImage = Mat()
        tmp.convertTo(laplacianImage, cvType)
        // Depth 0 means 8-bit output. The result replaces whatever the conversion above put into
        // laplacianImage.
        Imgproc.Laplacian(gray, laplacianImage, 0)
        val laplacianImage8bit = Mat()
        laplacianImage.convertTo(laplacianImage8bit, cvType)
        // Converts back to an ARGB bitmap. A gray value v becomes an opaque pixel with equal
        // channels, so a larger v gives a larger signed int.
        val bmp = Bitmap.createBitmap(laplacianImage8bit.cols(), laplacianImage8bit.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(laplacianImage8bit, bmp)
        val pixels = IntArray(bmp.height * bmp.width)
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        // Opaque black is the lowest value an opaque pixel can have as a signed ARGB int.
        var maxLap = Color.BLACK
        for (n in pixels.indices) {
            // Opaque white pixels are left out of the maximum.
            if (pixels[n] != Color.WHITE && pixels[n] > maxLap) {
                maxLap = pixels[n]
            }
        }
        // A low maximum Laplacian response means few sharp edges, so the image counts as blurry
        return maxLap + 10000000 <= 7762500
    }

    internal fun readResultFromCache() {
        read(cacheFile).split("\n").map {
            it.split(SPLIT_MARK)
        }.forEach {
            // A missing file yields one blank line, which is skipped. Any text other than "true"
            // parses as false.
            if (!it.lastOrNull().isNullOrBlank()) IMAGE_RESULT[it.first()] = it.last().toBoolean()
        }
    }

    internal fun saveResultToCache() {
        val content = IMAGE_RESULT.map {
            "${it.key}$SPLIT_MARK${it.value}"
        }.joinToString("\n")
        saveToFile(content, cacheFile)
    }

    private fun saveToFile(content: String?, file: File) {
        // Blank content returns early, so an empty map leaves the old cache file untouched.
        if (content.isNullOrBlank()) return
        if (file.parentFile?.exists() != true) {
            file.parentFile?.mkdirs()
        }
        // FileOutputStream truncates the file, so the cache is replaced rather than appended to.
        val writer = PrintWriter(
            BufferedWriter(
                OutputStreamWriter(
                    FileOutputStream(
                        file
                    ), Charsets.UTF_8
                ), 8192
            )
        )
        writer.use {
            it.write(content)
        }
    }


    /**
     * Returns the file's whole text, or an empty string when the file is null or does not exist.
     */
    fun read(file: File?): String {
        var sb = ""
        file?.let {
            if (it.exists()) {
                BufferedReader(InputStreamReader(FileInputStream(file))).use { reader ->
                    sb = reader.readText()
                }
            }
        }
        return sb
    }
}
