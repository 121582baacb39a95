/*
 * Checks BoardRepository against the app's real Room database under Robolectric. It covers how
 * saved buttons and boards are ordered, that saving an existing board replaces its buttons under
 * the same id, and that deleting a board removes its rows but only the media files that media
 * storage created. closeDatabase after each test gives the next test a fresh database.
 */
package com.zaltevo.app.data

import androidx.test.core.app.ApplicationProvider
import com.zaltevo.app.ZalteVoApp
import com.zaltevo.app.closeDatabase
import com.zaltevo.app.pickedDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The app's one repository on its real Room database. */
@RunWith(RobolectricTestRunner::class)
class BoardRepositoryTest {
    /**
     * The application Robolectric creates is the app's own ZalteVoApp, so the repository tested is
     * the one the app uses.
     */
    private val app = ApplicationProvider.getApplicationContext<ZalteVoApp>()
    private val repository = app.repository

    @After fun tearDown() = closeDatabase()

    private fun pad(orderIndex: Int, label: String = "", soundPath: String? = null, imagePath: String? = null) =
        SoundButtonEntity(boardId = 0, orderIndex = orderIndex, label = label, soundPath = soundPath, imagePath = imagePath)

    @Test fun savedBoardReadsBackInOrderAndSavingAgainReplacesButtons() = runBlocking {
        // The labels go in as C, A and B with orderIndex 2, 0 and 1. orderedButtons reads them
        // back as A, B, C, even though every pad was passed with boardId 0.
        val id = repository.saveBoard(BoardEntity(name = "Drums"), listOf(pad(2, "C"), pad(0, "A"), pad(1, "B")))
        val saved = repository.getBoard(id)!!
        assertEquals(listOf("A", "B", "C"), saved.orderedButtons.map { it.label })

        // Saving the read-back board entity returns the same id, and its three buttons are
        // replaced by the single button "Z".
        assertEquals(id, repository.saveBoard(saved.board.copy(name = "Beats"), listOf(pad(0, "Z"))))
        val again = repository.getBoard(id)!!
        assertEquals("Beats", again.board.name)
        assertEquals(listOf("Z"), again.buttons.map { it.label })
    }

    /**
     * "Late" has sortOrder 1 and is listed after the two boards with the default sortOrder. Those
     * two tie, and they come in id order, which here is their insertion order.
     */
    @Test fun boardsAreListedBySortOrderThenId() = runBlocking {
        repository.saveBoard(BoardEntity(name = "Late", sortOrder = 1), emptyList())
        repository.saveBoard(BoardEntity(name = "First"), emptyList())
        repository.saveBoard(BoardEntity(name = "Second"), emptyList())
        assertEquals(listOf("First", "Second", "Late"), repository.observeBoards().first().map { it.board.name })
    }

    @Test fun deleteRemovesButtonsAndOnlyOwnedMedia() = runBlocking {
        val sound = repository.mediaStorage.importSound(pickedDocument("boom.mp3"))!!
        val photo = repository.mediaStorage.importImage(pickedDocument("pic.png"))!!
        // Written straight under filesDir, not through mediaStorage, so the repository doesn't
        // treat it as media it owns.
        val outside = File(app.filesDir, "elsewhere.mp3").apply { writeText("keep") }
        val id = repository.saveBoard(
            BoardEntity(name = "Drums"),
            listOf(pad(0, soundPath = sound, imagePath = photo), pad(1, soundPath = outside.path)),
        )
        repository.deleteBoard(repository.getBoard(id)!!.board)
        assertNull(repository.getBoard(id))
        // The button rows are checked through the DAO, since getBoard returns null once the board
        // is gone.
        assertTrue(SoundboardDatabase.get(app).soundboardDao().getButtonsForBoard(id).isEmpty())
        assertFalse(File(sound).exists())
        assertFalse(File(photo).exists())
        // The file outside media storage survives even though a deleted pad referenced it.
        assertTrue(outside.exists())
    }
}
