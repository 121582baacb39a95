package com.zaltevo.app.ui.play

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The lambda sits in an object, so every reader gets the same instance.
 */
object PlayScreenIcons {
    // Back arrow icon used by the play screen's navigation button
    internal val back: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
    }
}
