/*
 * Runs the whole UI in one activity whose Compose content is a NavHost with three destinations:
 * library, editor and play. AppRoot takes the repository from the application object and wraps it
 * in one view-model factory that every destination uses. The library screen's callbacks open the
 * editor with a board id or the new-board sentinel, or open play for a board. The editor can also
 * open play, and the editor and play screens pop the back stack to leave. Board ids travel between
 * screens as Long route arguments.
 */
package com.zaltevo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.zaltevo.app.ui.AppViewModelFactory
import com.zaltevo.app.ui.editor.EditorScreen
import com.zaltevo.app.ui.editor.EditorViewModel
import com.zaltevo.app.ui.library.LibraryScreen
import com.zaltevo.app.ui.library.LibraryViewModel
import com.zaltevo.app.ui.play.PlayScreen
import com.zaltevo.app.ui.play.PlayViewModel

/** The one activity: every screen is a destination of AppRoot's NavHost. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { AppRoot() } }
    }
}

@Composable
private fun AppRoot() {
    // The controller is remembered across recompositions, so the back stack is not rebuilt each
    // time AppRoot recomposes.
    val navController = rememberNavController()
    val context = LocalContext.current
    // Assumes the Application instance is ZalteVoApp; any other class makes this cast throw
    // ClassCastException.
    val repository = (context.applicationContext as ZalteVoApp).repository
    // A single factory built around the shared repository serves all three destinations, and
    // viewModel() scopes each instance to its own back stack entry.
    val factory = AppViewModelFactory(repository)

    // Since "library" is the start destination, popping from an editor or play opened from the
    // library returns to it.
    NavHost(navController = navController, startDestination = "library") {
        composable("library") {
            val vm: LibraryViewModel = viewModel(factory = factory)
            LibraryScreen(
                viewModel = vm,
                onCreate = { navController.navigate("editor?boardId=${EditorViewModel.NEW_BOARD_ID}") },
                onEdit = { id -> navController.navigate("editor?boardId=$id") },
                onPlay = { id -> navController.navigate("play/$id") },
            )
        }
        composable(
            "editor?boardId={boardId}",
            arguments = listOf(navArgument("boardId") {
                type = NavType.LongType
                // The default makes boardId optional, so an omitted argument and the explicit
                // NEW_BOARD_ID from onCreate both mean a new board.
                defaultValue = EditorViewModel.NEW_BOARD_ID
            }),
        ) { entry ->
            val boardId = entry.arguments?.getLong("boardId") ?: EditorViewModel.NEW_BOARD_ID
            val vm: EditorViewModel = viewModel(factory = factory)
            EditorScreen(
                viewModel = vm,
                boardId = boardId,
                onBack = { navController.popBackStack() },
                onPlay = { id -> navController.navigate("play/$id") },
            )
        }
        // This argument has no default, so boardId is a required path segment, and the -1 fallback
        // below applies only when the arguments bundle is null.
        composable(
            "play/{boardId}",
            arguments = listOf(navArgument("boardId") { type = NavType.LongType }),
        ) { entry ->
            val boardId = entry.arguments?.getLong("boardId") ?: -1L
            val vm: PlayViewModel = viewModel(factory = factory)
            PlayScreen(
                viewModel = vm,
                boardId = boardId,
                onExit = { navController.popBackStack() },
            )
        }
    }
}
