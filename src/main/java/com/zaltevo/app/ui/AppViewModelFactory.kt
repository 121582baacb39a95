/*
 * Creates each of the three view models the app uses, all around the one repository passed in, and
 * rejects any other class with an IllegalArgumentException.
 */
package com.zaltevo.app.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zaltevo.app.data.BoardRepository
import com.zaltevo.app.ui.editor.EditorViewModel
import com.zaltevo.app.ui.library.LibraryViewModel
import com.zaltevo.app.ui.play.PlayViewModel

/** Builds the app's view models around the one [BoardRepository]. */
class AppViewModelFactory(private val repository: BoardRepository) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        LibraryViewModel::class.java -> LibraryViewModel(repository)
        EditorViewModel::class.java -> EditorViewModel(repository)
        PlayViewModel::class.java -> PlayViewModel(repository)
        else -> throw IllegalArgumentException("Unknown view model: ${modelClass.name}")
    } as T
}
