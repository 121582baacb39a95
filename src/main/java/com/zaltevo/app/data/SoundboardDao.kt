/*
 * Declares Room reads and writes for boards and their buttons. The Flow queries emit again when
 * the tables change, and replaceButtons swaps a board's whole button set in one step.
 */
package com.zaltevo.app.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface SoundboardDao {

    @Transaction
    @Query("SELECT * FROM boards ORDER BY sortOrder, id")
    fun observeBoards(): Flow<List<BoardWithButtons>>

    @Transaction
    @Query("SELECT * FROM boards WHERE id = :boardId")
    fun observeBoard(boardId: Long): Flow<BoardWithButtons?>

    @Transaction
    @Query("SELECT * FROM boards WHERE id = :boardId")
    suspend fun getBoard(boardId: Long): BoardWithButtons?

    @Insert
    suspend fun insertBoard(board: BoardEntity): Long

    @Update
    suspend fun updateBoard(board: BoardEntity)

    @Delete
    suspend fun deleteBoard(board: BoardEntity)

    @Query("SELECT * FROM sound_buttons WHERE boardId = :boardId ORDER BY orderIndex, id")
    suspend fun getButtonsForBoard(boardId: Long): List<SoundButtonEntity>

    @Insert
    suspend fun insertButtons(buttons: List<SoundButtonEntity>)

    @Query("DELETE FROM sound_buttons WHERE boardId = :boardId")
    suspend fun deleteButtonsForBoard(boardId: Long)

    @Transaction
    suspend fun replaceButtons(boardId: Long, buttons: List<SoundButtonEntity>) {
        deleteButtonsForBoard(boardId)
        // Each copy gets id 0 so that Room assigns fresh keys, and its boardId is set to the
        // target board. An empty list just clears the board, and a failed insert rolls back the
        // delete.
        if (buttons.isNotEmpty()) insertButtons(buttons.map { it.copy(id = 0, boardId = boardId) })
    }
}
