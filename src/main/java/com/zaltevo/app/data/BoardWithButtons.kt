package com.zaltevo.app.data

/** Convenience projection returned by the DAO for a board and its buttons. */
data class BoardWithButtons(
    val board: BoardEntity,
    val buttons: List<SoundButtonEntity>
) {
    /** Buttons in the user's chosen display order. */
    val orderedButtons: List<SoundButtonEntity> get() = buttons.sortedBy { it.orderIndex }
}
