/*
 * Lists the saved boards from viewModel.boards, collected as Compose state so the list redraws
 * whenever the flow emits. Each row shows the board's name and its pad count. Its three icon
 * buttons pass the board's id to onPlay or onEdit, or hand the board entity to
 * viewModel.deleteBoard. The top bar's add button calls onCreate. Every action's content
 * description includes the board's name, which is what tells the rows' buttons apart.
 */
package com.zaltevo.app.ui.library

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The saved boards, each to play, edit or delete, and the action that creates a board. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    viewModel: LibraryViewModel,
    onCreate: () -> Unit,
    onEdit: (Long) -> Unit,
    onPlay: (Long) -> Unit,
) {
    // collectAsState with no initial value requires a StateFlow, so the first frame already shows
    // the flow's current list.
    val boards by viewModel.boards.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Boards", fontWeight = FontWeight.Bold) },
                actions = {
                    IconButton(onClick = onCreate) { Icon(Icons.Filled.Add, contentDescription = "Create board") }
                },
            )
        }
    ) { padding ->
        if (boards.isEmpty()) {
            // The hint is drawn in the same padded area as the list. When the list is empty the
            // LazyColumn has no rows, so only the hint is seen.
            Text(
                "No boards yet. Tap + to create one.",
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
                modifier = Modifier.padding(padding).padding(16.dp),
            )
        }
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            // Rows are keyed by board id, so when a board is deleted or the order changes, each
            // row's state stays with its own board.
            items(boards, key = { it.board.id }) { item ->
                val board = item.board
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(board.name, fontWeight = FontWeight.SemiBold)
                        Text(
                            "${item.buttons.size} pads",
                            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.6f),
                            fontSize = 12.sp,
                        )
                    }
                    IconButton(onClick = { onPlay(board.id) }) {
                        Icon(Icons.Filled.PlayArrow, contentDescription = "Play ${board.name}")
                    }
                    IconButton(onClick = { onEdit(board.id) }) {
                        Icon(Icons.Filled.Edit, contentDescription = "Edit ${board.name}")
                    }
                    // Deleting hands over the whole board entity, not just its id.
                    IconButton(onClick = { viewModel.deleteBoard(board) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Delete ${board.name}")
                    }
                }
            }
        }
    }
}
