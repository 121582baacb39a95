package com.zaltevo.app.ui.editor

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zaltevo.app.data.BoardEntity
import com.zaltevo.app.data.BoardRepository
import com.zaltevo.app.data.ButtonShape
import com.zaltevo.app.data.SoundButtonEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Holds the in-progress board while the user edits it. Saved on demand. */
class EditorViewModel(private val repository: BoardRepository) : ViewModel() {

    companion object {
        /** The boardId that the library's create action passes for a new board. */
        const val NEW_BOARD_ID = -1L
    }

    var state by mutableStateOf(EditorUiState())
        private set

    private var loadedForBoardId: Long? = null

    /** Media that the stored board uses; a file dropped from it is deleted only by the next save. */
    private var storedMedia = emptySet<String>()
    private val droppedMedia = mutableListOf<String>()

    /** Indices of removed pads, in order, so an import that ends later finds its pad. */
    private val removedIndices = mutableListOf<Int>()

    private val palette = listOf(
        0xFF6C4DF6, 0xFF16C7A9, 0xFFF6564D, 0xFFF2A93B,
        0xFF3B9EF2, 0xFFE24DC4, 0xFF7BC043, 0xFF5A5566,
    )

    /**
     * Calling again with the same id is a no-op, so in-progress edits are not overwritten by a
     * reload. So is a new-board call once the new board is saved: coming back from play keeps it.
     */
    fun load(boardId: Long) {
        if (loadedForBoardId == boardId || boardId <= 0L && state.boardId != 0L) return
        // This is recorded before the async fetch, so repeated calls while loading do not start a
        // second fetch.
        loadedForBoardId = boardId

        // A non-positive id means a new board: 3 columns and 6 blank pads, which makes two full
        // rows.
        if (boardId <= 0L) {
            state = EditorUiState(
                boardId = 0L,
                name = "",
                columns = 3,
                pads = List(6) { index -> blankPad(index) },
                isLoading = false,
            )
            return
        }

        viewModelScope.launch {
            val existing = repository.getBoard(boardId)
            storedMedia = mediaOf(existing?.buttons.orEmpty())
            state = if (existing != null) {
                EditorUiState(
                    boardId = existing.board.id,
                    name = existing.board.name,
                    columns = existing.board.columns,
                    pads = existing.orderedButtons,
                    isLoading = false,
                )
            } else {
                // If the board is not found, the state falls back to the EditorUiState defaults.
                EditorUiState(isLoading = false)
            }
        }
    }

    /**
     * Colours cycle through the palette, so pad 9 gets palette[1].
     */
    private fun blankPad(index: Int) = SoundButtonEntity(
        boardId = state.boardId,
        orderIndex = index,
        label = "",
        shape = "ROUNDED",
        colorArgb = palette[index % palette.size],
    )

    private fun mediaOf(pads: List<SoundButtonEntity>) =
        pads.flatMap { listOfNotNull(it.soundPath, it.imagePath) }.toSet()

    /** Deletes a file the edits no longer use, or keeps it for the next save while stored. */
    private fun dropMedia(path: String?) {
        if (path != null && path in storedMedia) droppedMedia += path
        else viewModelScope.launch(Dispatchers.IO) { repository.mediaStorage.deleteIfOwned(path) }
    }

    /** Where the pad at [index] is now, after the removals since [removalsBefore]; -1 if removed. */
    private fun padIndexNow(index: Int, removalsBefore: Int) =
        removedIndices.drop(removalsBefore).fold(index) { at, removed ->
            if (removed == at) -1 else if (removed < at) at - 1 else at
        }

    // -------------------------------------------------------------------------
    // Board-level edits
    // -------------------------------------------------------------------------

    fun setName(value: String) { state = state.copy(name = value) }
    /**
     * Out-of-range values are clamped: 7 becomes 5, and 1 becomes 2.
     */
    fun setColumns(value: Int) { state = state.copy(columns = value.coerceIn(2, 5)) }

    // -------------------------------------------------------------------------
    // Pad-level edits
    // -------------------------------------------------------------------------

    fun addPad() {
        val next = state.pads + blankPad(state.pads.size)
        state = state.copy(pads = reindex(next))
    }

    fun removePad(index: Int) {
        if (index !in state.pads.indices) return
        // The pad is captured before removal so its files can still be deleted afterwards.
        val pad = state.pads[index]
        dropMedia(pad.soundPath)
        dropMedia(pad.imagePath)
        removedIndices += index
        // Reindexing keeps positions contiguous, so removing index 1 of four pads gives positions
        // 0, 1, 2.
        val next = state.pads.toMutableList().also { it.removeAt(index) }
        state = state.copy(pads = reindex(next))
    }

    /**
     * Out-of-range indices are ignored. No reindex is needed here because edits never move pads.
     */
    private fun updatePad(index: Int, transform: (SoundButtonEntity) -> SoundButtonEntity) {
        if (index !in state.pads.indices) return
        val next = state.pads.toMutableList()
        next[index] = transform(next[index])
        state = state.copy(pads = next)
    }

    fun setLabel(index: Int, label: String) = updatePad(index) { it.copy(label = label) }
    fun setShape(index: Int, shape: ButtonShape) = updatePad(index) { it.copy(shape = shape.name) }
    fun setColor(index: Int, argb: Long) = updatePad(index) { it.copy(colorArgb = argb) }

    fun attachSound(index: Int, uri: Uri) {
        state = state.copy(isBusy = true)
        val removalsBefore = removedIndices.size
        viewModelScope.launch {
            val (stored, name) = withContext(Dispatchers.IO) {
                repository.mediaStorage.importSound(uri) to repository.mediaStorage.displayName(uri)
            }
            // If the import fails, the pad keeps its old sound and only the busy flag is cleared.
            if (stored == null) {
                state = state.copy(isBusy = false)
                return@launch
            }
            // The pad is found again, as removals may have moved it; a removed pad drops the copy.
            val at = padIndexNow(index, removalsBefore)
            if (at < 0) dropMedia(stored)
            // This reads the path current when the import finishes, not when it started.
            val previous = state.pads.getOrNull(at)?.soundPath
            // Replacing an attachment drops the old copy so it doesn't sit orphaned.
            if (previous != null && previous != stored) dropMedia(previous)
            updatePad(at) { it.copy(soundPath = stored, soundName = name) }
            state = state.copy(isBusy = false)
        }
    }

    fun clearSound(index: Int) {
        dropMedia(state.pads.getOrNull(index)?.soundPath)
        updatePad(index) { it.copy(soundPath = null, soundName = null) }
    }

    fun attachImage(index: Int, uri: Uri) {
        state = state.copy(isBusy = true)
        val removalsBefore = removedIndices.size
        viewModelScope.launch {
            val stored = withContext(Dispatchers.IO) { repository.mediaStorage.importImage(uri) }
            if (stored == null) {
                state = state.copy(isBusy = false)
                return@launch
            }
            val at = padIndexNow(index, removalsBefore)
            if (at < 0) dropMedia(stored)
            val previous = state.pads.getOrNull(at)?.imagePath
            // The path is compared so that an import resolving to the same path never deletes
            // the file just stored.
            if (previous != null && previous != stored) dropMedia(previous)
            updatePad(at) { it.copy(imagePath = stored) }
            state = state.copy(isBusy = false)
        }
    }

    fun clearImage(index: Int) {
        dropMedia(state.pads.getOrNull(index)?.imagePath)
        updatePad(index) { it.copy(imagePath = null) }
    }

    private fun reindex(pads: List<SoundButtonEntity>): List<SoundButtonEntity> =
        pads.mapIndexed { index, pad -> pad.copy(orderIndex = index) }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    fun save(onSaved: (Long) -> Unit) {
        // The fallback name is both saved and written back to the state.
        val name = state.name.ifBlank { "Untitled Board" }
        state = state.copy(isBusy = true)
        viewModelScope.launch {
            val entity = BoardEntity(
                id = state.boardId,
                name = name,
                columns = state.columns,
            )
            val saving = mediaOf(state.pads)
            // Positions are rewritten to match list order before persisting.
            val savedId = repository.saveBoard(entity, reindex(state.pads))
            // Files dropped from the stored board go now that the saved board no longer uses them.
            storedMedia = saving
            val unused = droppedMedia.filter { it !in saving }.also { droppedMedia.removeAll(it) }
            withContext(Dispatchers.IO) { unused.forEach { repository.mediaStorage.deleteIfOwned(it) } }
            state = state.copy(boardId = savedId, name = name, isBusy = false)
            // Marking the saved id as loaded stops a later load(savedId) from replacing the
            // current state.
            loadedForBoardId = savedId
            onSaved(savedId)
        }
    }
}
