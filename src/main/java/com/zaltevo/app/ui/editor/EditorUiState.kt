package com.zaltevo.app.ui.editor

import com.zaltevo.app.data.SoundButtonEntity

/**
 * isLoading starts true, so these defaults stand in until real data arrives.
 */
data class EditorUiState(
    val boardId: Long = 0L,
    val name: String = "",
    val columns: Int = 3,
    val pads: List<SoundButtonEntity> = emptyList(),
    val isLoading: Boolean = true,
    val isBusy: Boolean = false
)
