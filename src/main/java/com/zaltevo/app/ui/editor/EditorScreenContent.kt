/*
 * Builds the board editor's top bar and body. Both top-bar buttons go through viewModel.save and
 * differ only in what they do with the saved board's id. The body shows a spinner while loading.
 * Otherwise it is a lazy grid: a full-width settings row first, then one PadTile per pad, then the
 * tile that adds a pad. Tapping a pad writes its index into selectedIdx, a state the caller owns
 * and reads.
 */
package com.zaltevo.app.ui.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.zaltevo.app.data.ButtonShape
import com.zaltevo.app.ui.PadTile

@Composable
internal fun EditorTopBarNavIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}

/** Save returns to the library; Play saves first, then plays the saved board. */
@Composable
internal fun EditorTopBarActions(viewModel: EditorViewModel, onBack: () -> Unit, onPlay: (Long) -> Unit) {
    // Both buttons are disabled while the view model is busy, so a second save can't start while
    // one is running.
    val idle = !viewModel.state.isBusy
    // save hands the saved board's id to its callback. Play passes it on to onPlay, while Save
    // ignores it and goes back.
    TextButton(onClick = { viewModel.save(onPlay) }, enabled = idle) { Text("Play") }
    TextButton(onClick = { viewModel.save { onBack() } }, enabled = idle) { Text("Save") }
}

/** The board's settings, then its pads in its column count, then the tile that adds a pad. */
@Composable
internal fun EditorScreenContent(
    state: EditorUiState,
    model: EditorViewModel,
    selectedIdx: MutableState<Int?>,
    padding: PaddingValues,
) {
    // Returns before the grid is built, so no settings or pads show until the board has loaded.
    if (state.isLoading) {
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        return
    }
    // With state.columns at 3 and six pads plus the add tile, this gives a settings row and then
    // three rows of tiles, the last holding only the add tile.
    LazyVerticalGrid(
        columns = GridCells.Fixed(state.columns),
        modifier = Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(10.dp),
    ) {
        // maxLineSpan makes the settings item take a whole row, whatever the column count.
        item(span = { GridItemSpan(maxLineSpan) }) {
            BoardSettings(state.name, state.columns, model::setName, model::setColumns)
        }
        // index is the pad's position in state.pads. It is written to selectedIdx and shown
        // 1-based as "Pad n", which is how tests find each tile.
        itemsIndexed(state.pads) { index, pad ->
            PadTile(
                pad,
                onClick = { selectedIdx.value = index },
                Modifier.semantics { contentDescription = "Pad ${index + 1}" },
            )
        }
        // The add tile is always the last item after the pads.
        item { AddPadTile(onClick = model::addPad) }
    }
}

@Composable
internal fun ShapeLabel(option: ButtonShape) {
    Text(option.displayName)
}
