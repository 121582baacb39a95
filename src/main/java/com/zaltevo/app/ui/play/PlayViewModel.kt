/*
 * Follows one board at a time from the repository, publishes it through board, and preloads its
 * sounds into a player this view model owns. board stays null until load is called. play hands a
 * button's sound path to that player, and onCleared releases it.
 */
package com.zaltevo.app.ui.play

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zaltevo.app.audio.SoundPlayer
import com.zaltevo.app.data.BoardRepository
import com.zaltevo.app.data.BoardWithButtons
import com.zaltevo.app.data.SoundButtonEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PlayViewModel(
    private val repository: BoardRepository
) : ViewModel() {

    private val player = SoundPlayer()

    private var loadedBoardId: Long? = null
    private var loadJob: Job? = null
    private val _board = MutableStateFlow<BoardWithButtons?>(null)
    val board: StateFlow<BoardWithButtons?> = _board.asStateFlow()

    fun load(boardId: Long) {
        // A repeat call with the same id returns early, so that board gets only one collector; a new
        // id cancels the previous board's collector.
        if (loadedBoardId == boardId) return
        loadedBoardId = boardId
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Each emission replaces the state and preloads the sound paths of the ordered
            // buttons, skipping buttons that have no path; a null board preloads an empty list.
            repository.observeBoard(boardId).collect { loaded ->
                _board.value = loaded
                player.preload(loaded?.orderedButtons?.mapNotNull { it.soundPath }.orEmpty())
            }
        }
    }

    fun play(button: SoundButtonEntity) {
        player.play(button.soundPath)
    }

    override fun onCleared() {
        super.onCleared()
        // The player is created with this view model, so it is released when the view model is
        // cleared.
        player.release()
    }
}
