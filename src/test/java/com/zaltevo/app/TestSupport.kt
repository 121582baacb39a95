package com.zaltevo.app

import android.content.Context
import android.media.SoundPool
import android.net.Uri
import android.provider.OpenableColumns
import androidx.test.core.app.ApplicationProvider
import com.zaltevo.app.data.SoundboardDatabase
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowSoundPool
import java.io.ByteArrayInputStream

/** A picked document as the picker hands it over: a content Uri with a display name and bytes. */
fun pickedDocument(name: String, bytes: ByteArray = name.toByteArray()): Uri {
    val uri = Uri.parse("content://picker/$name")
    val resolver = shadowOf(ApplicationProvider.getApplicationContext<Context>().contentResolver)
    resolver.registerInputStream(uri, ByteArrayInputStream(bytes))
    resolver.setCursor(uri, object : BaseCursor() {
        override fun getColumnIndex(columnName: String) = if (columnName == OpenableColumns.DISPLAY_NAME) 0 else -1
        override fun moveToFirst() = true
        override fun getString(columnIndex: Int) = name
        override fun close() {}
    })
    return uri
}

/** Robolectric keeps statics between tests: the next test's app opens a fresh database. */
fun closeDatabase() {
    val field = SoundboardDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as SoundboardDatabase?)?.close()
    field.set(null, null)
}

/** Robolectric's SoundPool, remembering the last pool that loaded a sound so a test can reach it. */
@Implements(SoundPool::class)
class LastSoundPool : ShadowSoundPool() {
    @Implementation
    override fun load(path: String?, priority: Int): Int = super.load(path, priority).also { last = this }

    companion object {
        var last: LastSoundPool? = null
    }
}
