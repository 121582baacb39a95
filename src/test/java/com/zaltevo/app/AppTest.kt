/*
 * Drives the app end to end under Robolectric. Each test starts MainActivity through the compose
 * rule, taps and types through its screens, then checks both what is shown and what the repository
 * and the files directory hold. Helpers scroll the lazy grid to reach tiles, answer document
 * picker requests with content Uris built by pickedDocument, and seed boards straight through the
 * repository. closeDatabase after each test drops the cached database so the next one starts
 * empty. The LastSoundPool shadow exposes the play screen's SoundPool so a test can see which
 * sounds played.
 */
package com.zaltevo.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zaltevo.app.data.BoardEntity
import com.zaltevo.app.data.BoardRepository
import com.zaltevo.app.data.BoardWithButtons
import com.zaltevo.app.data.ButtonShape
import com.zaltevo.app.data.SoundButtonEntity
import com.zaltevo.app.data.SoundboardDao
import com.zaltevo.app.data.SoundboardDatabase
import com.zaltevo.app.ui.editor.EditorViewModel
import com.zaltevo.app.ui.play.PlayViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File

/** Each job of the app, driven through its screens as a user would. */
@RunWith(RobolectricTestRunner::class)
// A 320 x 800 dp screen shows the whole pad dialog; in Robolectric a text field in a dialog on a
// wider screen never gets idle.
@Config(qualifiers = "h800dp", shadows = [LastSoundPool::class])
class AppTest {
    /**
     * Launches MainActivity before every test. The activity is reached through rule.activity.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the repository is read from whichever activity the rule has launched at the
     * time of the call.
     */
    private val repository get() = (rule.activity.application as ZalteVoApp).repository
    /**
     * Matches clickable nodes inside a dialog that carry no text, which sets the pad dialog's
     * colour swatches apart from its text buttons.
     */
    private val swatch = hasClickAction() and hasAnyAncestor(isDialog()) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)

    @After fun tearDown() = closeDatabase()

    /**
     * Waits up to 10 seconds for a save or load that finishes off the UI thread. It matches text
     * as a substring, or a content description exactly.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() ||
            rule.onAllNodesWithContentDescription(text).fetchSemanticsNodes().isNotEmpty()
    }

    /** A tile of the editor's grid, scrolled into view. */
    private fun inGrid(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // A lazy grid only composes visible items, so a tile off screen has no node until the grid
        // is scrolled to it.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(matcher)
        return rule.onNode(matcher)
    }

    /**
     * Pads are numbered from 1, matching the "Pad n" descriptions set in EditorScreenContent.
     */
    private fun pad(number: Int) = inGrid(hasContentDescription("Pad $number"))

    private fun click(text: String) = rule.onNodeWithText(text, substring = true).performClick()

    /** Answers the document picker that the last tap opened. */
    private fun pick(mimeType: String, uri: Uri) {
        // Checks that the last activity started for a result was an ACTION_OPEN_DOCUMENT limited
        // to exactly mimeType. It then delivers RESULT_OK with uri as the data, as a real picker
        // would.
        val activity = shadowOf(rule.activity)
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertArrayEquals(arrayOf(mimeType), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Returns the new board's id. Every seeded board is named "Drums" with 2 columns, which is why
     * tests look for "Edit Drums" and "Play Drums".
     */
    private fun saveBoard(vararg pads: SoundButtonEntity) =
        runBlocking { repository.saveBoard(BoardEntity(name = "Drums", columns = 2), pads.toList()) }

    /**
     * Reads one emission of the boards flow, blocking the test thread until it arrives.
     */
    private fun boards() = runBlocking { repository.observeBoards().first() }

    /**
     * Opens the editor on a new board and taps its pad number index, counting from 1.
     */
    private fun newBoardPad(index: Int) {
        rule.onNodeWithContentDescription("Create board").performClick()
        pad(index).performClick()
    }

    @Test fun startShowsEmptyLibrary() {
        rule.onNodeWithText("Boards").assertIsDisplayed()
        rule.onNodeWithText("No boards yet", substring = true).assertIsDisplayed()
    }

    /**
     * A new board starts with six pads and three columns selected. Picking 4 columns keeps six
     * pads, so pad 6 exists and pad 7 does not.
     */
    @Test fun createSavesNewBoardToLibrary() {
        rule.onNodeWithContentDescription("Create board").performClick()
        rule.onNodeWithText("New board").assertIsDisplayed()
        rule.onNodeWithText("3").assertIsSelected()
        click("4")
        pad(6).assertIsDisplayed()
        rule.onNodeWithContentDescription("Pad 7").assertDoesNotExist()
        // Play saves the board first and then opens the play screen, titled "Untitled Board"
        // because no name was typed.
        click("Play")
        waitFor("Untitled Board")
        rule.onNodeWithContentDescription("Back").performClick()
        click("Save")
        waitFor("Create board")
        rule.onNodeWithText("6 pads").assertIsDisplayed()
        // Play and then Save both saved, yet there is one board, so the second save updated the
        // first. It also kept the 4 columns.
        assertEquals(4, boards().single().board.columns)
        // The database file is named my_soundz.db.
        assertTrue(rule.activity.getDatabasePath("my_soundz.db").exists())
    }

    /**
     * Fills in pad 1 through its dialog. It types a label, checks that every ButtonShape is
     * offered by name, picks Circle, and taps the third of the ten swatches.
     */
    @Test fun padDialogEditsAddsAndRemovesPads() {
        newBoardPad(1)
        rule.onNodeWithText("Pad label").performTextInput("Boom")
        ButtonShape.entries.forEach { rule.onNodeWithText(it.displayName).assertExists() }
        click("Circle")
        rule.onAllNodes(swatch).assertCountEquals(10)[2].performClick()
        click("Done")
        rule.onNodeWithText("Edit pad").assertDoesNotExist()
        rule.onNodeWithText("Boom").assertIsDisplayed()

        // Adding a pad makes pad 7. Picking a sound for it copies the file into filesDir/sounds,
        // and removing the pad deletes that copy. The deletion is awaited because it runs off the
        // UI thread.
        inGrid(hasText("Add pad")).performClick()
        pad(7).performClick()
        click("Pick sound")
        pick("audio/*", pickedDocument("gone.mp3"))
        waitFor("gone.mp3")
        val sound = File(rule.activity.filesDir, "sounds").listFiles()!!.single()
        click("Remove")
        rule.onNodeWithContentDescription("Pad 7").assertDoesNotExist()
        rule.waitUntil { !sound.exists() }

        click("Save")
        waitFor("Untitled Board")
        val pads = boards().single().orderedButtons
        // Six pads remain, because the added seventh pad was removed before saving.
        assertEquals(6, pads.size)
        // The shape is stored as the enum name "CIRCLE". The colour is stored as the ARGB Long
        // that the third swatch gives.
        assertEquals(listOf("Boom", "CIRCLE", 0xFFF6564DL), pads[0].let { listOf(it.label, it.shape, it.colorArgb) })
    }

    /**
     * Seeds a board whose two pads each own an imported sound. The first visit clears pad 1's
     * sound and removes pad 2, then leaves with Back and without saving. The second visit removes
     * pad 2 again and saves.
     */
    @Test fun savedBoardKeepsRemovedAndClearedMediaUntilSaved() {
        val one = repository.mediaStorage.importSound(pickedDocument("one.mp3"))!!
        val two = repository.mediaStorage.importSound(pickedDocument("two.mp3"))!!
        saveBoard(SoundButtonEntity(boardId = 0, orderIndex = 0, soundPath = one, soundName = "one.mp3"),
            SoundButtonEntity(boardId = 0, orderIndex = 1, soundPath = two))
        waitFor("Edit Drums")
        rule.onNodeWithContentDescription("Edit Drums").performClick()
        waitFor("Edit board")
        pad(1).performClick()
        click("Clear sound")
        click("Done")
        pad(2).performClick()
        click("Remove")
        rule.onNodeWithContentDescription("Back").performClick()
        waitFor("Edit Drums")
        // Leaving without saving deletes neither file, because both are still referenced by the
        // saved board.
        assertTrue(File(one).exists() && File(two).exists())

        rule.onNodeWithContentDescription("Edit Drums").performClick()
        waitFor("Edit board")
        pad(2).performClick()
        click("Remove")
        click("Save")
        // "1 pads" appears once the save has finished and the library shows the board with its one
        // remaining pad.
        waitFor("1 pads")
        // Only after the save is the removed pad's sound file deleted.
        assertFalse(File(two).exists())
    }

    /**
     * Calls the view model directly. attachSound imports into pad 2 off the UI thread, and before
     * it finishes removePad(0) shifts every later pad down by one.
     */
    @Test fun soundImportFollowsItsPadWhenAnEarlierPadIsRemoved() {
        val editor = EditorViewModel(repository)
        editor.load(EditorViewModel.NEW_BOARD_ID)
        editor.attachSound(2, pickedDocument("late.mp3"))
        editor.removePad(0)
        // The main looper is idled on each poll, because the view model's work is delivered there
        // and would otherwise never run.
        rule.waitUntil { shadowOf(Looper.getMainLooper()).idle(); !editor.state.isBusy }
        // The sound lands on the pad now at index 1, the same pad it was picked for, and not on
        // whichever pad now sits at index 2.
        assertEquals(listOf(null, "late.mp3", null, null, null), editor.state.pads.map { it.soundName })
    }

    /**
     * The first Uri has no registered stream, so the import fails. The test waits for Save to be
     * enabled again, meaning the view model is no longer busy, and the pad still offers "Pick
     * sound".
     */
    @Test fun soundIsPickedChangedAndCleared() {
        newBoardPad(1)
        click("Pick sound")
        pick("audio/*", Uri.parse("content://picker/unreadable.mp3"))
        rule.waitUntil { runCatching { rule.onNodeWithText("Save").assertIsEnabled() }.isSuccess }
        rule.onNodeWithText("Pick sound", substring = true).assertExists()

        click("Pick sound")
        pick("audio/*", pickedDocument("boom.mp3", byteArrayOf(1, 2, 3)))
        waitFor("boom.mp3")
        val sounds = File(rule.activity.filesDir, "sounds")
        val first = sounds.listFiles { f -> f.name.endsWith(".mp3") }!!.single()
        // The imported copy holds exactly the picked bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), first.readBytes())

        // Changing the sound deletes the earlier copy, and clearing it deletes the later one. Each
        // deletion is awaited because it runs off the UI thread.
        click("Change sound")
        pick("audio/*", pickedDocument("bang.wav"))
        waitFor("bang.wav")
        rule.waitUntil { !first.exists() }
        val second = sounds.listFiles { f -> f.name.endsWith(".wav") }!!.single()

        click("Clear sound")
        rule.onNodeWithText("bang.wav").assertDoesNotExist()
        rule.onNodeWithText("Pick sound", substring = true).assertExists()
        rule.waitUntil { !second.exists() }
    }

    /**
     * A picked photo is copied into filesDir/images, keeping its .png ending. It is shown on the
     * tile as "Photo", and it is shown again after the board is saved and reopened.
     */
    @Test fun photoIsPickedShownAndReopened() {
        rule.onNodeWithContentDescription("Create board").performClick()
        rule.onNodeWithText("Name").performTextInput("Drums")
        pad(1).performClick()
        click("Pick photo")
        val png = ByteArrayOutputStream()
        // A real 4 x 4 PNG, so BitmapFactory can decode it and PadTile has something to display.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        pick("image/*", pickedDocument("pic.png", png.toByteArray()))
        waitFor("Change photo")
        assertTrue(File(rule.activity.filesDir, "images").listFiles()!!.single().name.endsWith(".png"))
        click("Done")
        rule.onNodeWithContentDescription("Photo").assertIsDisplayed()

        click("Save")
        waitFor("Edit Drums")
        rule.onNodeWithContentDescription("Edit Drums").performClick()
        waitFor("Edit board")
        rule.onNodeWithContentDescription("Photo").assertIsDisplayed()
    }

    /**
     * The pads are seeded out of list order. The editor shows them by orderIndex, so pad 1 is
     * "One" even though it was passed second.
     */
    @Test fun editSavesOverTheBoard() {
        val id = saveBoard(SoundButtonEntity(boardId = 0, orderIndex = 1, label = "Two"),
            SoundButtonEntity(boardId = 0, orderIndex = 0, label = "One"))
        waitFor("Edit Drums")
        rule.onNodeWithContentDescription("Edit Drums").performClick()
        waitFor("Edit board")
        rule.onNodeWithText("Name").assert(hasText("Drums"))
        pad(1).assert(hasText("One"))
        pad(2).performClick()
        rule.onNodeWithText("Pad label").performTextReplacement("Deux")
        click("Done")
        click("Save")
        // Polls until the new label is in the database, because the save finishes off the UI
        // thread.
        rule.waitUntil(10_000) { boards().single().buttons.any { it.label == "Deux" } }
        // Saving kept the same board id and replaced the label, with the order unchanged.
        assertEquals(id, boards().single().board.id)
        assertEquals(listOf("One", "Deux"), boards().single().orderedButtons.map { it.label })
    }

    /**
     * A tap before the pool reports the sound as loaded plays nothing. After notifyPathLoaded the
     * same tap does play it.
     */
    @Test fun playTapsPlayPadSounds() {
        val sound = repository.mediaStorage.importSound(pickedDocument("boom.mp3"))!!
        saveBoard(SoundButtonEntity(boardId = 0, orderIndex = 0, label = "Boom", soundPath = sound))
        waitFor("Play Drums")
        rule.onNodeWithContentDescription("Play Drums").performClick()
        waitFor("Boom")
        // The pool that last loaded a sound is the one the play screen created for this board.
        val pool = LastSoundPool.last!!
        click("Boom")
        assertFalse(pool.wasPathPlayed(sound))
        pool.notifyPathLoaded(sound, true)
        click("Boom")
        assertTrue(pool.wasPathPlayed(sound))
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Boards").assertIsDisplayed()
    }

    /**
     * Loads board 1 and then board 2, and makes the two flows emit in the reverse order. The shown
     * board must still be "Two", so an emission from the earlier load is ignored.
     */
    @Test fun playShowsOnlyTheLastLoadedBoard() {
        val flows = mapOf(1L to MutableStateFlow<BoardWithButtons?>(null), 2L to MutableStateFlow<BoardWithButtons?>(null))
        val dao = SoundboardDatabase.get(rule.activity).soundboardDao()
        // Wraps the real DAO by delegation and overrides only observeBoard, so the test controls
        // when each board emits.
        val play = PlayViewModel(BoardRepository(object : SoundboardDao by dao {
            override fun observeBoard(boardId: Long) = flows.getValue(boardId)
        }, repository.mediaStorage))
        play.load(1)
        play.load(2)
        flows.getValue(2).value = BoardWithButtons(BoardEntity(id = 2, name = "Two"), emptyList())
        flows.getValue(1).value = BoardWithButtons(BoardEntity(id = 1, name = "One"), emptyList())
        rule.waitForIdle()
        assertEquals("Two", play.board.value?.board?.name)
    }

    /**
     * Deleting from the library removes the board's row and the sound file it had imported.
     */
    @Test fun deleteRemovesBoardAndItsMedia() {
        val sound = repository.mediaStorage.importSound(pickedDocument("boom.mp3"))!!
        saveBoard(SoundButtonEntity(boardId = 0, orderIndex = 0, soundPath = sound))
        waitFor("1 pads")
        rule.onNodeWithContentDescription("Delete Drums").performClick()
        waitFor("No boards yet")
        assertTrue(boards().isEmpty())
        assertFalse(File(sound).exists())
    }
}
