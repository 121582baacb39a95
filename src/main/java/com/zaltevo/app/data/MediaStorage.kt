/*
 * Copies content behind a picked Uri into a sounds or images folder under the app's files
 * directory, naming each copy with a random UUID plus the source extension. The import methods
 * return the copy's absolute path, or null on failure, and deleteIfOwned takes such paths back.
 */
package com.zaltevo.app.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import java.util.UUID

/**
 * Copies picked sounds and images into the app's private storage.
 */
class MediaStorage(context: Context) {

    private val appContext = context.applicationContext

    private val soundsDir by lazy { File(appContext.filesDir, "sounds").apply { mkdirs() } }
    private val imagesDir by lazy { File(appContext.filesDir, "images").apply { mkdirs() } }

    fun importSound(uri: Uri): String? = copyInto(uri, soundsDir)

    fun importImage(uri: Uri): String? = copyInto(uri, imagesDir)

    fun displayName(uri: Uri): String? = runCatching {
        appContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
        }
    }.getOrNull()

    private fun copyInto(uri: Uri, dir: File): String? = runCatching {
        // The extension comes from the display name: "clip.mp3" gives "mp3", while "notes" gives
        // "" and so null, which leaves the copy with no suffix.
        val extension = displayName(uri)?.substringAfterLast('.', "")?.takeIf { it.isNotBlank() }
        val target = File(dir, buildString {
            append(UUID.randomUUID().toString())
            if (extension != null) {
                append('.')
                append(extension)
            }
        })
        // A null stream makes copyInto return null directly, and any thrown exception also ends as
        // null through getOrNull.
        appContext.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(target).use { output -> input.copyTo(output) }
        } ?: return null
        target.absolutePath
    }.getOrNull()

    /** Deletes the file if it lives in one of the app's media folders. */
    fun deleteIfOwned(path: String?) {
        if (path.isNullOrBlank()) return
        val file = File(path)
        // Only files directly inside either folder match, since parent paths are compared; reading
        // the lazy folders here creates them.
        if (file.exists() && (file.parentFile == soundsDir || file.parentFile == imagesDir)) {
            file.delete()
        }
    }
}
