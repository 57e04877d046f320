/*
 * Decodes an image file into a bitmap that fits within a given width and height while keeping its
 * aspect ratio. loadBitmapFromFile first reads only the image bounds and works out the target
 * size. calculateInSampleSize then picks a subsampling factor so the full decode is cheaper, and
 * createScaledBitmap shrinks the decoded result to the final size.
 */
package com.valrito.phonemove.manager.imagecompare

import android.graphics.Bitmap
import android.graphics.BitmapFactory

fun loadBitmapFromFile(filePath: String, maxWidth: Int, maxHeight: Int): Bitmap {
    // With inJustDecodeBounds set, the decode below only fills outWidth and outHeight and
    // allocates no pixels.
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(filePath, options)

    val imageWidth = options.outWidth
    val imageHeight = options.outHeight
    // Float division, so a 300x200 image gives 1.5.
    val aspectRatio = imageWidth.toFloat() / imageHeight

    // 确定缩放尺寸，保持图片比例
    var reqWidth = maxWidth
    var reqHeight = maxHeight
    if (imageHeight > maxHeight || imageWidth > maxWidth) {
        // maxWidth / maxHeight is integer division, so with both limits at 100 the ratio is
        // compared with 1; a 300x200 image (1.5) takes the second branch and reqHeight becomes 100
        // / 300 * 200 = 66.
        if (aspectRatio < maxWidth / maxHeight) {
            reqWidth = (maxHeight.toFloat() / imageHeight * imageWidth).toInt()
        } else if (aspectRatio > maxWidth / maxHeight) {
            reqHeight = (maxWidth.toFloat() / imageWidth * imageHeight).toInt()
        }
    } else {
        // 未超出限制时保持原尺寸
        reqWidth = imageWidth
        reqHeight = imageHeight
    }

    // 计算缩放比例
    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
    // The second decode must return real pixels, so bounds-only mode is switched off here.
    options.inJustDecodeBounds = false
    options.inDither = true
    options.inPurgeable = true
    options.inInputShareable = true
    options.inTempStorage = ByteArray(1024 * 16)

    // 加载缩放后的图片
    val bitmap = BitmapFactory.decodeFile(filePath, options)

    // 进一步调整尺寸以匹配请求尺寸
    return createScaledBitmap(bitmap, reqWidth, reqHeight)
}

private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    val width = options.outWidth
    val height = options.outHeight
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {
        // The smaller rounded ratio is used so the first decode is never below the requested size
        // on the tighter side.
        val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
        val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
        // For a 300x200 source and a 100x66 request, both ratios round to 3.
        inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
    }

    // 增大采样率，直到采样后的像素数不超过目标像素数的两倍
    val scalePixels = (width * height).toFloat()
    val targetPixels = (reqWidth * reqHeight * 2).toFloat()
    // In the same example, 60000 / 9 = 6666 is under 100 * 66 * 2 = 13200, so the loop adds
    // nothing and 3 is kept.
    while (scalePixels / (inSampleSize * inSampleSize) > targetPixels) {
        inSampleSize++
    }
    return inSampleSize
}

private fun createScaledBitmap(src: Bitmap, reqWidth: Int, reqHeight: Int): Bitmap {
    var transformedDimension = 1.0f // 初始化为1表示不需要缩放

    // 检查是否需要进行缩放
    if (src.height > reqHeight || src.width > reqWidth) {
        val heightRatio = src.height.toFloat() / reqHeight.toFloat()
        val widthRatio = src.width.toFloat() / reqWidth.toFloat()
        // The larger ratio is used so both sides end up within the request while the aspect ratio
        // stays the same.
        transformedDimension = Math.max(heightRatio, widthRatio)
    }

    // 计算新的尺寸
    val desiredWidth = (src.width / transformedDimension).toInt()
    val desiredHeight = (src.height / transformedDimension).toInt()

    // 创建缩放后的图片
    return Bitmap.createScaledBitmap(src, desiredWidth, desiredHeight, true)
}
