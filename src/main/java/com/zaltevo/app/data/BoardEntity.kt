package com.zaltevo.app.data

/**
 * A board. A board owns the layout settings (column count) and its buttons.
 */
data class BoardEntity(
    val id: Long = 0,
    val name: String,
    /** Number of grid columns. */
    val columns: Int = 3,
    val updatedAt: Long = System.currentTimeMillis()
)
