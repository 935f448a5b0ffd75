/*
 * Keeps a list of installed apps, other than this app itself, with their labels and system flags,
 * plus a memoized icon cache. load returns the in-memory list if there is one. Otherwise it
 * returns a tab-separated snapshot from the app's files dir and starts a background read to
 * refresh it, or falls back to a full PackageManager read. read replaces both the memory list and
 * the snapshot under a mutex, and the Now methods look only at memory.
 */
package dev.ralmevo.nextbox.ui.screens

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.util.LruCache
import androidx.core.graphics.drawable.toBitmap
import dev.ralmevo.nextbox.data.Repo
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal object InstalledApps {
    /**
     * Last list from read or the disk snapshot, shared by the label lookups and load.
     */
    private var cache: List<AppItem>? = null
    private val mutex = Mutex()
    // Decoded icons by package name, at most 400 entries kept in memory.
    private val icons = LruCache<String, Bitmap>(400)

    // Fast in-memory label; null until the list has been loaded once.
    fun labelNow(pkg: String): String? = cache?.firstOrNull { it.pkg == pkg }?.label
    // Fast in-memory icon, null if not loaded yet (never touches the PackageManager).
    fun iconNow(pkg: String): Bitmap? = icons[pkg]

    // Icon decode runs off the main thread and is memoized. null = not installed / no icon.
    suspend fun icon(context: Context, pkg: String): Bitmap? {
        icons[pkg]?.let { return it }
        return withContext(Dispatchers.IO) {
            // A failed lookup, such as a missing package, becomes null and is not cached, so a
            // later call tries again.
            val b = runCatching { context.packageManager.getApplicationIcon(pkg).toBitmap() }.getOrNull()
            if (b != null) icons.put(pkg, b)
            b
        }
    }

    // Label from the cached list, else from the PackageManager; null if the package is not installed.
    fun label(context: Context, pkg: String): String? {
        cache?.firstOrNull { it.pkg == pkg }?.label?.let { return it }
        return runCatching {
            val pm = context.packageManager
            pm.getApplicationLabel(info(pm, pkg)).toString()
        }.getOrNull()
    }

    fun info(pm: PackageManager, pkg: String): ApplicationInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            pm.getApplicationInfo(pkg, PackageManager.ApplicationInfoFlags.of(0))
        else @Suppress("DEPRECATION") pm.getApplicationInfo(pkg, 0)

    fun installed(pm: PackageManager): List<ApplicationInfo> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(0))
        else @Suppress("DEPRECATION") pm.getInstalledApplications(0)

    suspend fun load(context: Context, force: Boolean = false): List<AppItem> {
        // force skips both the memory list and the snapshot and always does a full read.
        cache?.let { if (!force) return it }
        if (!force) {
            val disk = withContext(Dispatchers.IO) { readDisk(context) }
            if (disk.isNotEmpty()) {
                cache = disk
                // The snapshot may be stale, so a background read replaces the cache and the file,
                // while this caller keeps the older list.
                Repo.scope.launch { read(context) }
                return disk
            }
        }
        return read(context)
    }

    private fun diskFile(context: Context): File = File(context.filesDir, "apps.tsv")

    private fun readDisk(context: Context): List<AppItem> = runCatching {
        diskFile(context).readLines().mapNotNull {
            val p = it.split('\t')
            // Each line holds package, system flag and label, and lines with fewer than three
            // fields are dropped. A missing or unreadable file gives an empty list, which leads to
            // a full read.
            if (p.size >= 3) AppItem(p[0], p[2], p[1] == "1", null) else null
        }
    }.getOrDefault(emptyList())

    // One read at a time: load()'s background refresh and a forced reload must not race on
    // the cache + the on-disk snapshot file.
    suspend fun read(context: Context): List<AppItem> = mutex.withLock {
        withContext(Dispatchers.IO) {
            val pm = context.packageManager
            val apps = installed(pm)
                .filter { it.packageName != context.packageName }
                .map { AppItem(it.packageName, pm.getApplicationLabel(it).toString(), (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0, null) }
                .sortedBy { it.label.lowercase(Locale.ROOT) }
            cache = apps
            runCatching {
                // Tabs and newlines in labels become spaces so each app stays one three-field
                // line, and write failures are ignored.
                diskFile(context).writeText(apps.joinToString("\n") { "${it.pkg}\t${if (it.system) "1" else "0"}\t${it.label.replace('\t', ' ').replace('\n', ' ')}" })
            }
            apps
        }
    }
}
