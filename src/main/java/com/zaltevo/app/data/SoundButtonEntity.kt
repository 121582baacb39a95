/*
 * Defines the Room row for one board button. boardId references a board, so deleting that board
 * cascades to its buttons, and the boardId index serves per-board lookups.
 */
package com.zaltevo.app.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** One button on a board. */
@Entity(
    tableName = "sound_buttons",
    foreignKeys = [
        ForeignKey(
            entity = BoardEntity::class,
            parentColumns = ["id"],
            childColumns = ["boardId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [Index("boardId")],
)
/**
 * An id of 0 lets Room assign the key on insert.
 */
data class SoundButtonEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val boardId: Long,
    val orderIndex: Int,
    val label: String = "",
    val soundPath: String? = null,
    val soundName: String? = null,
    val imagePath: String? = null,
    val shape: String = "ROUNDED",
    val colorArgb: Long = 0xFF6C4DF6L,
)
