package com.zaltevo.app.ui.play

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * The lambda sits in an object, so every reader gets the same instance.
 */
object ComposableSingletonsPlayScreenKt {
    // Back arrow icon used by the play screen's navigation button
    internal var lambda_1: @Composable () -> Unit = {
        Icon(Icons.Filled.ArrowBack, contentDescription = "Back")
    }
}
