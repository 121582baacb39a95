package com.zaltevo.app

/** Navigation route definitions for the app screens. */
private object Routes {
    /**
     * Values must equal the route strings hard-coded in AppRoot's NavHost.
     */
    const val LIBRARY = "library"
    const val EDITOR = "editor"   // + ?boardId={boardId} (-1 == new)
    const val PLAY = "play"       // + /{boardId}
}
