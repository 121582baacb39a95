package com.zaltevo.app.data

import androidx.room.Embedded
import androidx.room.Relation

/** Convenience projection returned by the DAO for a board and its buttons. */
data class BoardWithButtons(
    @Embedded val board: BoardEntity,
    @Relation(parentColumn = "id", entityColumn = "boardId")
    val buttons: List<SoundButtonEntity>
) {
    /** Buttons in the user's chosen display order. */
    val orderedButtons: List<SoundButtonEntity> get() = buttons.sortedBy { it.orderIndex }
}
