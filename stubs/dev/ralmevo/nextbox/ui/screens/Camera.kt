/*
 * Stand-in for the phone's camera, which ScanScreen reads frames from (on a phone: the back camera
 * through CameraX image analysis, whose frames carry a luminance plane). There is no camera here:
 * the frames are the image files found in the folder named by the system property
 * "nextbox.camera", each file one frame, in name order, as it appears there. Each image is turned
 * into its luminance plane, as the camera would give it. Without the property no frame ever comes.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

object Camera {
    /** One camera frame: its size and its luminance plane, one byte per pixel, row by row. */
    class Frame(val width: Int, val height: Int, val luma: ByteArray)

    /** The frames of the camera, as long as it is collected. */
    fun frames(@Suppress("UNUSED_PARAMETER") context: Context): Flow<Frame> = flow {
        val dir = System.getProperty("nextbox.camera")?.let(::File)
        val seen = mutableSetOf<String>()
        while (true) {
            dir?.listFiles()?.sortedBy { it.name }?.filter { seen.add(it.name) }?.forEach { f ->
                ImageIO.read(f)?.let { img ->
                    val luma = ByteArray(img.width * img.height)
                    for (y in 0 until img.height) for (x in 0 until img.width) {
                        val rgb = img.getRGB(x, y)
                        luma[y * img.width + x] = (((rgb shr 16 and 0xff) * 299 + (rgb shr 8 and 0xff) * 587 + (rgb and 0xff) * 114) / 1000).toByte()
                    }
                    emit(Frame(img.width, img.height, luma))
                }
            }
            delay(100)
        }
    }.flowOn(Dispatchers.IO)
}
