package com.zaltevo.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A board. A board owns the layout settings (column count) and its buttons.
 */
@Entity(tableName = "boards")
data class BoardEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    /** Number of grid columns. */
    val columns: Int = 3,
    val updatedAt: Long = System.currentTimeMillis(),
    /** Library order, before id; nothing sets it yet. */
    val sortOrder: Int = 0,
)
