/*
 * The background image: a picked picture is copied into the app's files and its file name kept in
 * Prefs.bgImage, so it survives the picker's temporary permission; removing it deletes the copy
 * and clears the name. rememberWallpaper loads the current one for drawing.
 */
package dev.ralmevo.nextbox.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import dev.ralmevo.nextbox.data.Prefs
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 背景图片：选中的图复制一份到应用目录，Prefs 里只记文件名。 */
object Wallpaper {
    private fun file(context: Context, name: String) = File(context.filesDir, name)

    /**
     * Copies the picture at [uri] under a new name, then points Prefs.bgImage at it and deletes the
     * previous copy; a new name makes every reader load the new picture.
     */
    suspend fun `import`(context: Context, uri: Uri): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val name = "bg_${System.currentTimeMillis()}"
            val input = context.contentResolver.openInputStream(uri) ?: error(T("无法读取这张图片"))
            input.use { i -> file(context, name).outputStream().use { i.copyTo(it) } }
            clear(context)
            Prefs.setBgImage(name)
        }
    }

    /** Removes the background image: the name is cleared first, then the copy is deleted. */
    fun clear(context: Context) {
        val old = Prefs.bgImage.value
        Prefs.setBgImage("")
        if (old.isNotEmpty()) file(context, old).delete()
    }
}

/** The current background image, loaded off the main thread; null while none is set or loaded. */
@Composable
fun rememberWallpaper(): ImageBitmap? {
    val context = LocalContext.current
    val name by Prefs.bgImage.collectAsState()
    val image by produceState<ImageBitmap?>(null, name) {
        value = if (name.isEmpty()) null else withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(File(context.filesDir, name).path)?.asImageBitmap()
        }
    }
    return image
}
