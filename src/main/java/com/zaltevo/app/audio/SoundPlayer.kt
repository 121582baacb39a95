package com.zaltevo.app.audio

import android.media.AudioAttributes
import android.media.SoundPool
import java.io.File

/**
 * Fast, in-memory playback backed by SoundPool.
 *
 * Loading is asynchronous; a sound only plays once SoundPool reports it ready.
 */
class SoundPlayer(maxStreams: Int = 8) {

    private val soundPool: SoundPool = SoundPool.Builder()
        .setMaxStreams(maxStreams)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )
        .build()

    /** path -> SoundPool id */
    private val loadedByPath = HashMap<String, Int>()

    /** SoundPool ids that have finished loading */
    private val readyIds = HashSet<Int>()

    init {
        // Only status 0 marks a sample playable; failed loads never enter readyIds, so play()
        // keeps returning false for them.
        soundPool.setOnLoadCompleteListener { _, sampleId, status ->
            if (status == 0) {
                synchronized(readyIds) { readyIds.add(sampleId) }
            }
        }
    }

    /** Load every path in [paths], unloading anything no longer required. */
    fun preload(paths: Collection<String>) {
        val wanted = paths.filter { it.isNotBlank() }.toSet()

        for (path in wanted) {
            if (path in loadedByPath) continue
            if (!File(path).exists()) continue
            val id = soundPool.load(path, 1)
            // An id of 0 is not recorded, so that path is tried again on the next preload.
            if (id != 0) loadedByPath[path] = id
        }

        // Release sounds that are no longer requested.
        for (path in loadedByPath.keys - wanted) {
            loadedByPath.remove(path)?.let { id ->
                soundPool.unload(id)
                // Readiness is dropped with the mapping, so readyIds never holds an unloaded id.
                synchronized(readyIds) { readyIds.remove(id) }
            }
        }
    }

    /**
     * Play the sound associated with [path]. If it hasn't finished loading (or
     * isn't loaded), this is a no-op and returns false.
     */
    fun play(path: String?): Boolean {
        if (path.isNullOrBlank()) return false
        val id = loadedByPath[path] ?: return false
        val ready = synchronized(readyIds) { id in readyIds }
        if (!ready) return false
        // Returns true once play is requested; the stream id from SoundPool is not checked.
        soundPool.play(id, 1f, 1f, 1, 0, 1f)
        return true
    }

    fun release() {
        soundPool.release()
        loadedByPath.clear()
        synchronized(readyIds) { readyIds.clear() }
    }
}
