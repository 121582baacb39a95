/*
 * Draws one pad of a board. polygon and around turn a ButtonShape into a Compose clip shape, and
 * PadTile clips a square tile to it. It then fills the tile with the pad's colour, adds the pad's
 * decoded photo when there is one, and puts the label on top in black or white for contrast.
 * Corners are given as fractions of the tile, so every shape scales with whatever cell size the
 * grid gives.
 */
package com.zaltevo.app.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.GenericShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zaltevo.app.data.ButtonShape
import com.zaltevo.app.data.SoundButtonEntity
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** A shape through the given corners, as fractions (x, y) of the pad's size. */
private fun polygon(vararg corners: Pair<Float, Float>): Shape = GenericShape { size, _ ->
    corners.forEachIndexed { i, (x, y) ->
        if (i == 0) moveTo(x * size.width, y * size.height) else lineTo(x * size.width, y * size.height)
    }
    // close joins the last corner back to the first, so the corner list never repeats its starting
    // point.
    close()
}

/** Corners on a circle, alternating between the radii (as fractions of the size), first at the top. */
private fun around(count: Int, vararg radii: Float): Array<Pair<Float, Float>> = Array(count) { i ->
    val angle = 2 * PI * i / count - PI / 2
    // Radii cycle by corner index, so at least one radius must be given. For STAR (count 10, radii
    // 0.5 and 0.2), even corners are five outer points at 0.5 and odd corners are five inner
    // points at 0.2.
    val r = radii[i % radii.size]
    (0.5f + r * cos(angle).toFloat()) to (0.5f + r * sin(angle).toFloat())
}

/** How a pad of this shape is clipped. */
fun ButtonShape.toShape(): Shape = when (this) {
    // Integer arguments are percentages of the shorter side. 20 rounds the corners slightly, and
    // 50 on PILL makes the ends fully round.
    ButtonShape.ROUNDED -> RoundedCornerShape(20)
    ButtonShape.RECTANGLE -> RectangleShape
    ButtonShape.CIRCLE -> CircleShape
    ButtonShape.PILL -> RoundedCornerShape(50)
    ButtonShape.TRIANGLE -> polygon(0.5f to 0f, 1f to 1f, 0f to 1f)
    ButtonShape.DIAMOND -> polygon(*around(4, 0.5f))
    ButtonShape.HEXAGON -> polygon(*around(6, 0.5f))
    ButtonShape.STAR -> polygon(*around(10, 0.5f, 0.2f))
}

/**
 * One pad as it looks on a board: its shape filled with its colour, its photo when it has one, and
 * its label on top.
 */
@Composable
fun PadTile(pad: SoundButtonEntity, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // colorArgb is a Long, as 0xFFF6564DL in the tests shows. toInt keeps the low 32 bits, which
    // are the ARGB value Color expects.
    val color = Color(pad.colorArgb.toInt())
    // Keyed on the path, so the file is decoded once per path and not on every recomposition. A
    // null path, or a file BitmapFactory can't decode, leaves photo null and only the colour
    // shows.
    val photo = remember(pad.imagePath) {
        pad.imagePath?.let { path -> BitmapFactory.decodeFile(path)?.asImageBitmap() }
    }
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .padding(6.dp)
            .clip(ButtonShape.fromNameOrDefault(pad.shape).toShape())
            .background(color)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The photo is drawn over the colour inside the clip and cropped to fill the whole tile.
        // The label is drawn after it, so it stays on top.
        if (photo != null) {
            Image(photo, contentDescription = "Photo", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        Text(
            pad.label,
            color = if (color.luminance() > 0.5f) Color.Black else Color.White,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(4.dp),
        )
    }
}
