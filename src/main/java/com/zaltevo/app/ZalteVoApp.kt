/*
 * Builds the app-wide BoardRepository lazily on first access, from the database DAO and a
 * MediaStorage bound to this application.
 */
package com.zaltevo.app

import android.app.Application
import com.zaltevo.app.data.BoardRepository
import com.zaltevo.app.data.MediaStorage
import com.zaltevo.app.data.SoundboardDatabase

/** Application entry point constructing the single [BoardRepository]. */
class ZalteVoApp : Application() {

    val repository: BoardRepository by lazy {
        val db = SoundboardDatabase.get(this)
        BoardRepository(db.soundboardDao(), MediaStorage(this))
    }
}
