/*
 * Finds groups of similar images by hashing each image and comparing the hashes. init runs in the
 * background: it loads path-to-hash pairs from a cache file and drops paths not passed in this
 * call. It then hashes the remaining images in parallel, writes the cache back and runs
 * findSimilarImage. IMAGE_HASH is shared by all these steps, and SIMILAR_IMAGE holds the latest
 * grouping, which is handed to the callbacks on the main thread.
 */
package com.valrito.phonemove.manager.imagecompare

import android.util.Log
import com.valrito.phonemove.bean.ImgFolderBean
import com.valrito.phonemove.utils.Const
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

object ImageCompareManager {

    private val IMAGE_SUFFIX = listOf(".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp")

    private const val SIMILAR_THRESHOLD = 0.89 // 相似度阈值

    private const val SPLIT_MARK = "#->#" // 缓存中 key value分隔符

    /**
     * Maps each image path to its hash string; the parallel hashing jobs write to it at the same
     * time.
     */
    private val IMAGE_HASH = ConcurrentHashMap<String, String>()

    /**
     * Replaced as a whole at the end of each init run; each key is the first image of a group and
     * maps to the paths found similar to it.
     */
    private var SIMILAR_IMAGE = ConcurrentHashMap<String, Set<String>>()

    private const val BITMAP_MAX_SIZE = 100

    private val TAG = "ImageCompareManager"

    private val cacheFile = File(Const.getCacheFolder(), "image_hash_cache")

    fun init(imageFolders: List<ImgFolderBean>, callback: ImageSimilarCallback, progressCallback: ProgressCallback) {
        Log.d(TAG, "init:${imageFolders}")
        // init returns at once, and all the work runs in this IO coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            // 读缓存到内存中
            readImageHashFromCache()
            // 只比较本次传入的图片：已删除或未选中图片的旧哈希不再参与
            IMAGE_HASH.keys.retainAll(imageFolders.mapNotNull { it.dir }.toSet())

            // 再遍历图片文件，计算缓存中没有的哈系值，并存储
            val fileList = imageFolders.asSequence().mapNotNull {
                it.dir
            }.filter {
                !IMAGE_HASH.containsKey(it)
            }.toList()

            Log.d(TAG, "init fileList size:${fileList.size}")
            progressCallback.setTotal(fileList.size)
            dispatchProgressUpdate(progressCallback)
            // dispatchProgressUpdate runs once above and once at the start of each job, so
            // fileList.size + 1 times in all.
            val jobs = fileList.map { file ->
                CoroutineScope(Dispatchers.IO).async {
                    dispatchProgressUpdate(progressCallback)
                    generateImageHash(file)
                }
            }
            // generateImageHash catches every Throwable, so a bad image does not fail this wait;
            // that file either gets no entry or gets "000".
            jobs.awaitAll()
            // 存储，本次保存下次不用计算
            saveImageHashToCache()

            // 找出相似的图片
            SIMILAR_IMAGE = findSimilarImage()

            // 在主线程调用回调
            CoroutineScope(Dispatchers.Main).launch {
                progressCallback.onFinished()
                callback.onSimilarImageFoundCallback(SIMILAR_IMAGE.toMap())
            }
            Log.d(TAG, "init finish SIMILAR_IMAGE:${SIMILAR_IMAGE}")
        }
    }

    val similarImages: Map<String, Set<String>>
        get() = SIMILAR_IMAGE.toMap()

    val isSimilarImageFound: Boolean
        get() = SIMILAR_IMAGE.isNotEmpty()

    internal fun generateImageHash(file: String) {
        try {
            Log.d(TAG, "generateImageHash start:" + file)
            val bitmap = loadBitmapFromFile(file, BITMAP_MAX_SIZE, BITMAP_MAX_SIZE)
            Log.d(TAG, "generateImageHash load bitmap finish :" + file)
            try {
                IMAGE_HASH[file] = ImageHashGenerate.hash(bitmap)
            } catch (t: Throwable) {
                // This value is saved to the cache like any other hash, and since it is not blank
                // it is read back next time, so the file is not hashed again.
                IMAGE_HASH[file] = "000"
                Log.d(TAG, "generateImageHash exception:" + file)
                t.printStackTrace()
            }
            Log.d(TAG, "generateImageHash ImageHashGenerate finish :" + file + " -> " + IMAGE_HASH[file])
        } catch (t: Throwable) {
            Log.d(TAG, "generateImageHash exception:" + file)
            t.printStackTrace()
        }
    }



    internal fun findSimilarImage(): ConcurrentHashMap<String, Set<String>> {
        val allHashList = IMAGE_HASH.toMutableMap() // 复制一个，在复制里修改
        val allImageList = IMAGE_HASH.keys.sorted().toMutableList() // 复制一个，在复制里修改
        val similarHashSet = ConcurrentHashMap<String, Set<String>>() // 创建一个新的 ConcurrentHashMap 用于标记相似图片

        // The outer loop walks a sorted snapshot, so every path comes up as i. A path already put
        // into a group has been removed from allHashList, so its lookup gives null, every
        // similarity is 0.0 and it never starts a group. For sorted a, b, c with only a and b
        // similar, the result is {a=[b]}.
        for (i in allImageList.toList()) {
            for (j in allHashList.keys.toList()) {
                if (i != j) { // 确保不会比较同一个图片
                    val similarity: Double = calculateSimilarity(allHashList[i], allHashList[j])
                    Log.e("XsAndMhPicActivity", "---:-----")
                    if (similarity >= SIMILAR_THRESHOLD) { // 设定相似度阈值
                        val similarSet = (similarHashSet[i] ?: mutableSetOf()) as MutableSet<String>
                        similarSet.add(j)
                        similarHashSet[i] = similarSet
                        // 移除已处理的相似图片
                        allHashList.remove(j)
                        allImageList.remove(j)
                        Log.v(TAG, "findSimilarImage similarity: ${similarity} -> $i  ,  $j")
                    }
                }
            }
            // 移除已处理的图片
            allHashList.remove(i)
            allImageList.remove(i)
        }
        return similarHashSet
    }

    private fun calculateSimilarity(str1: String?, str2: String?): Double {
        if (str1.isNullOrBlank() || str2.isNullOrBlank()) {
            return 0.0
        }
        // hash中"1"和"0"的个数都差不多，简单重复字符差统计
        var count = 0
        // Reads indices 0 to 63 of both strings, so each must be at least 64 characters long.
        for (index in 0..63) {
            if (str1[index] == str2[index]) {
                count++
            }
        }
        // Against the 0.89 threshold, 57 matching positions give 0.8906 and pass, while 56 give
        // 0.875 and fail.
        return count / 64.0
    }

    // 读缓存到内存中
    internal fun readImageHashFromCache() {
        val s = read(cacheFile)
        // 使用split方法将字符串分割成列表
        val list: List<List<String>> = s.split("\n").map { it.split(SPLIT_MARK) }

        // 哈希值不为空的条目放入内存
        list.forEach { item ->
            item.lastOrNull()?.takeIf {
                it.isNotBlank()
            }?.let {
                // The first part is the path and the last part is the hash; an empty cache file
                // yields one blank item, which is skipped.
                IMAGE_HASH[item.first()] = item.last()
            }
        }
    }

    // 存储，本次保存下次不用计算
    internal fun saveImageHashToCache() {
        val cacheString = IMAGE_HASH.map { (key, value) ->
            "$key$SPLIT_MARK$value"
        }.joinToString("\n")
        // If IMAGE_HASH is empty the string is blank, so saveToFile writes nothing and the old
        // cache file stays.
        saveToFile(cacheString,  cacheFile)
    }

    private fun saveToFile(content: String?, file: File) {
        if (content.isNullOrBlank()) {
            return
        }
        if (file.parentFile?.exists() != true) {
            file.parentFile?.mkdirs()
        }
        file.printWriter().use { out ->
            out.write(content)
        }
    }

    fun read(file: File?): String {
        if (file?.exists()==true) {
            return BufferedReader(InputStreamReader(FileInputStream(file))).use {
                it.readText()
            }
        }
        // Returns an empty string for a null or missing file, which readImageHashFromCache turns
        // into no entries.
        return ""
    }
}
