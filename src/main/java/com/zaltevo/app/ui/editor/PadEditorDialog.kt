/*
 * Shows a modal editor for one sound pad and sends every edit out through callbacks, keeping no
 * pad state of its own. Each field is read straight from the given pad, so a change appears only
 * once the caller passes in an updated pad. The stored shape name is parsed once and compared with
 * each shape option. Colours are matched as raw Long values against a fixed palette. Whether an
 * image or sound path is set decides the button wording and whether clear buttons appear. A shared
 * heading helper gives each section the same spacing and style.
 */
package com.zaltevo.app.ui.editor

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltevo.app.data.ButtonShape
import com.zaltevo.app.data.SoundButtonEntity

/** Curated swatches — stored as the raw ARGB Long on the pad. */
private val PadPalette: List<Long> = listOf(
    0xFF6C4DF6L,
    0xFF16C7A9L,
    0xFFF6564DL,
    0xFFF2A93BL,
    0xFF3B9EF2L,
    0xFFE24DC4L,
    0xFF7BC043L,
    0xFF5A5566L,
    0xFF222028L,
    0xFFEDEDEDL,
)

/**
 * The per-pad editor: label, sound (pick/clear), image (pick/clear), shape and
 * colour swatches, plus Done/Remove. Reacts live to [pad] edits so the
 * shape/colour/photo previews update as you change them.
 */
@Composable
fun PadEditorDialog(
    pad: SoundButtonEntity,
    onDismiss: () -> Unit,
    onLabelChange: (String) -> Unit,
    onShapeChange: (ButtonShape) -> Unit,
    onColorChange: (Long) -> Unit,
    onPickSound: () -> Unit,
    onClearSound: () -> Unit,
    onPickImage: () -> Unit,
    onClearImage: () -> Unit,
    onRemove: () -> Unit,
) {
    // The pad keeps its shape as a string, so it is converted once here and every chip below
    // compares against this single parsed value.
    val shape = ButtonShape.fromNameOrDefault(pad.shape)
    // Both the Done button and a tap outside call onDismiss. Remove calls only onRemove, so
    // closing the dialog after a removal is left to the caller.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Done") } },
        dismissButton = { TextButton(onClick = onRemove) { Text("Remove") } },
        title = { Text("Edit pad") },
        text = {
            Column {
                // The text comes from pad.label, so typing shows up only after onLabelChange leads
                // to a new pad being passed back in.
                OutlinedTextField(
                    value = pad.label,
                    onValueChange = onLabelChange,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Pad label") },
                    singleLine = true,
                )

                SectionLabel("Shape")
                // The horizontal scroll lets the chips run wider than the dialog, and each row
                // remembers its own scroll position.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // There is one chip per enum entry, in declaration order, and only the entry
                    // equal to the parsed shape is marked selected.
                    ButtonShape.entries.forEach { option ->
                        FilterChip(
                            selected = shape == option,
                            onClick = { onShapeChange(option) },
                            label = { ShapeLabel(option) },
                        )
                    }
                }

                SectionLabel("Colour")
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Matching is exact on the stored Long. A pad whose colour is 0xFF6C4DF6L and
                    // has no image selects the first swatch, while a colour outside the palette
                    // selects none.
                    PadPalette.forEach { argb ->
                        // A swatch shows as selected only while no image is set.
                        val selected = pad.colorArgb == argb && pad.imagePath == null
                        ColorSwatch(color = argb, selected = selected, onClick = { onColorChange(argb) })
                    }
                }

                SectionLabel("Image")
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    OutlinedButton(onClick = onPickImage) {
                        // Only null counts as no image, so any non-null path, even an empty one,
                        // shows the change wording.
                        Text(if (pad.imagePath != null) "📷 Change photo" else "📷 Pick photo")
                    }
                    // The clear button appears only when there is a photo to clear.
                    if (pad.imagePath != null) {
                        TextButton(onClick = onClearImage) { Text("Clear photo") }
                    }
                }

                SectionLabel("Sound")
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    OutlinedButton(onClick = onPickSound) {
                        Text(if (pad.soundPath != null) "🔊 Change sound" else "🔊 Pick sound")
                    }
                    // This mirrors the image row: clearing is offered only while soundPath is
                    // non-null.
                    if (pad.soundPath != null) {
                        TextButton(onClick = onClearSound) { Text("Clear sound") }
                    }
                }
                // The name line depends only on soundName, shown when it is non-null and not
                // blank, and does not depend on whether soundPath is set.
                pad.soundName?.takeIf { it.isNotBlank() }?.let { name ->
                    Text(
                        text = name,
                        modifier = Modifier.padding(top = 4.dp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        fontSize = 12.sp,
                    )
                }
            }
        },
    )
}

@Composable
private fun SectionLabel(text: String) {
    // The 16dp top padding separates one section from the one before it, and the 6dp bottom
    // padding keeps the heading close to its own controls.
    Text(
        text = text,
        modifier = Modifier.padding(top = 16.dp, bottom = 6.dp),
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.75f),
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
