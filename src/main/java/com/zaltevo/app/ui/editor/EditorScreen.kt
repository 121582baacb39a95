/*
 * Loads a board into the view model whenever the board id changes, then renders a scaffold whose
 * top bar and body are drawn by other composables from the view model's state. A remembered,
 * nullable pad index opens the pad dialog, and every dialog callback edits the pad at that index.
 * Both document pickers read the same index when their result arrives, so it must still be set
 * when the system picker returns. BoardSettings, AddPadTile and ColorSwatch hold no state of their
 * own and report each user choice only through callbacks.
 */
package com.zaltevo.app.ui.editor

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The board editor screen: board settings and pads, and a dialog to configure
 * the selected pad (label/shape/colour plus a sound and an image file).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorScreen(
    viewModel: EditorViewModel,
    boardId: Long,
    onBack: () -> Unit,
    onPlay: (Long) -> Unit,
) {
    // Keyed on boardId, so load runs once per id and not on every recomposition; switching to
    // another id cancels the running effect and starts a new load.
    LaunchedEffect(boardId) { viewModel.load(boardId) }
    val state = viewModel.state
    // Index of the pad currently being edited (null = closed).
    val selectedIdx = remember { mutableStateOf<Int?>(null) }

    // The index is read when the result comes back, not at launch; a cancelled pick (null uri) or
    // a dialog closed in the meantime makes this callback do nothing.
    val soundPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        selectedIdx.value?.let { i -> uri?.let { viewModel.attachSound(i, it) } }
    }
    // Works the same way as the sound picker; the image filter is passed at launch time rather
    // than here.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        selectedIdx.value?.let { i -> uri?.let { viewModel.attachImage(i, it) } }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (boardId == EditorViewModel.NEW_BOARD_ID) "New board" else "Edit board",
                        fontWeight = FontWeight.Bold
                    )
                },
                navigationIcon = { EditorTopBarNavIcon(onBack) },
                actions = { EditorTopBarActions(viewModel, onBack, onPlay) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { padding ->
        EditorScreenContent(
            state = state,
            model = viewModel,
            selectedIdx = selectedIdx,
            padding = padding
        )
    }

    // Pad editor dialog.
    selectedIdx.value?.let { i ->
        val pad = state.pads.getOrNull(i) ?: return@let
        // If the index no longer exists in state.pads, getOrNull skips the dialog. After
        // removePad, the index is cleared so the dialog does not stay open on index i.
        PadEditorDialog(
            pad = pad,
            onDismiss = { selectedIdx.value = null },
            onLabelChange = { viewModel.setLabel(i, it) },
            onShapeChange = { viewModel.setShape(i, it) },
            onColorChange = { viewModel.setColor(i, it) },
            onPickSound = { soundPicker.launch(arrayOf("audio/*")) },
            onClearSound = { viewModel.clearSound(i) },
            onPickImage = { imagePicker.launch(arrayOf("image/*")) },
            onClearImage = { viewModel.clearImage(i) },
            onRemove = {
                viewModel.removePad(i)
                selectedIdx.value = null
            },
        )
    }
}

/**
 * Stateless: it only shows the name and column count it is given, so the caller must pass the
 * updated values back in for an edit to appear.
 */
@Composable
internal fun BoardSettings(
    name: String,
    columns: Int,
    onNameChange: (String) -> Unit,
    onColumnsChange: (Int) -> Unit,
) {
    Column(Modifier.padding(horizontal = 6.dp, vertical = 4.dp)) {
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            label = { Text("Name") }
        )
        Text(
            "Grid columns",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.7f),
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 14.dp, bottom = 6.dp)
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only 2 to 5 columns are offered. A chip is selected when columns equals n, so a
            // value outside that range, such as 6, leaves every chip unselected.
            for (n in 2..5) {
                FilterChip(
                    selected = columns == n,
                    onClick = { onColumnsChange(n) },
                    label = { Text("$n") }
                )
            }
        }
        Text(
            "Tap a pad to set its name, shape, colour, image and sound.",
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f),
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 14.dp, bottom = 6.dp)
        )
    }
}

@Composable
internal fun AddPadTile(onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // aspectRatio(1f) makes the tile square. Padding comes before clip and border, so the rounded
    // shape sits 6dp inside the cell. RoundedCornerShape(20) rounds each corner by 20 percent of
    // the tile size. clickable comes after clip, so its ripple stays inside the rounded shape.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .padding(6.dp)
            .clip(RoundedCornerShape(20))
            .background(cs.surfaceVariant)
            .border(2.dp, cs.primary.copy(alpha = 0.5f), RoundedCornerShape(20))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Filled.Add,
                contentDescription = "Add pad",
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier.size(30.dp)
            )
            Text("Add pad", color = MaterialTheme.colorScheme.primary, fontSize = 12.sp)
        }
    }
}

/**
 * The colour is a Long in ARGB order; toInt keeps its low 32 bits, so 0xFF000000L becomes an
 * opaque black Color.
 */
@Composable
fun ColorSwatch(color: Long, selected: Boolean, onClick: () -> Unit) {
    // A selected swatch gets a 3dp onSurface border, and an unselected one a 1dp outline at 40
    // percent alpha, so the chosen colour stands out in a row of swatches.
    val borderColor = if (selected) MaterialTheme.colorScheme.onSurface
    else MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(Color(color.toInt()))
            .then(
                if (selected) Modifier.border(3.dp, borderColor, CircleShape)
                else Modifier.border(1.dp, borderColor, CircleShape)
            )
            .clickable(onClick = onClick)
    )
}
