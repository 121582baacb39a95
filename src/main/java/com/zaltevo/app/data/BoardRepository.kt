package com.zaltevo.app.data

import kotlinx.coroutines.flow.Flow

/**
 * Entry point to local SoundBoard data, combining the DAO with media file cleanup.
 */
class BoardRepository(
    private val dao: SoundboardDao,
    val mediaStorage: MediaStorage
) {
    /** Emits all boards with their buttons as they change. */
    fun observeBoards(): Flow<List<BoardWithButtons>> = dao.observeBoards()

    fun observeBoard(boardId: Long): Flow<BoardWithButtons?> = dao.observeBoard(boardId)

    suspend fun getBoard(boardId: Long): BoardWithButtons? = dao.getBoard(boardId)

    /**
     * Create or update a board with its buttons.
     *
     * @return the saved board's id.
     */
    suspend fun saveBoard(board: BoardEntity, buttons: List<SoundButtonEntity>): Long {
        // An id of 0 marks an unsaved board; the insert supplies the new id used for its buttons.
        val id = if (board.id == 0L) {
            dao.insertBoard(board.copy(updatedAt = System.currentTimeMillis()))
        } else {
            dao.updateBoard(board.copy(updatedAt = System.currentTimeMillis()))
            board.id
        }
        dao.replaceButtons(id, buttons)
        return id
    }

    /**
     * Buttons are read before the board row is deleted so their media paths are still available.
     */
    suspend fun deleteBoard(board: BoardEntity) {
        // Clean up every media file owned by this board's buttons.
        dao.getButtonsForBoard(board.id).forEach { button ->
            mediaStorage.deleteIfOwned(button.soundPath)
            mediaStorage.deleteIfOwned(button.imagePath)
        }
        dao.deleteBoard(board)
    }
}
