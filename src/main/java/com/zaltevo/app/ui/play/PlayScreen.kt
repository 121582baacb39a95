/*
 * Plays one board. The screen asks the view model to load boardId, then draws the loaded board's
 * pads, in order, in a fixed grid of the board's column count. Each tap hands the pad to
 * viewModel.play, and the back icon calls onExit.
 */
package com.zaltevo.app.ui.play

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zaltevo.app.ui.PadTile

/** A board's pads in its column count; tapping one plays its sound. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayScreen(viewModel: PlayViewModel, boardId: Long, onExit: () -> Unit) {
    // Keyed on boardId, so load runs once when the screen enters and again only if the id changes,
    // never on recomposition.
    LaunchedEffect(boardId) { viewModel.load(boardId) }
    val board by viewModel.board.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(board?.board?.name.orEmpty(), fontWeight = FontWeight.Bold) },
                navigationIcon = { IconButton(onClick = onExit, content = PlayScreenIcons.back) },
            )
        }
    ) { padding ->
        val loaded = board ?: return@Scaffold
        LazyVerticalGrid(
            columns = GridCells.Fixed(loaded.board.columns),
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(10.dp),
        ) {
            // Pads are keyed by id, so each tile keeps its identity across reloads of the same
            // board.
            items(loaded.orderedButtons, key = { it.id }) { pad ->
                PadTile(pad, onClick = { viewModel.play(pad) })
            }
        }
    }
}
