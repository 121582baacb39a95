/*
 * Exposes the repository's board list as UI state and hands deletions to the repository on the
 * view model's coroutine scope.
 */
package com.zaltevo.app.ui.library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zaltevo.app.data.BoardEntity
import com.zaltevo.app.data.BoardRepository
import com.zaltevo.app.data.BoardWithButtons
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class LibraryViewModel(
    private val repository: BoardRepository
) : ViewModel() {

    /**
     * Starts as an empty list; upstream collection stops five seconds after the last subscriber
     * leaves, so short gaps such as a rotation keep it running.
     */
    val boards: StateFlow<List<BoardWithButtons>> = repository.observeBoards()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun deleteBoard(board: BoardEntity) {
        viewModelScope.launch { repository.deleteBoard(board) }
    }
}
