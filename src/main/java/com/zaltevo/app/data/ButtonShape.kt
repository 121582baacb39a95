/*
 * Lists button shapes with display labels and turns a stored constant name back into a shape.
 */
package com.zaltevo.app.data

enum class ButtonShape(val displayName: String) {
    ROUNDED("Rounded"),
    RECTANGLE("Square"),
    CIRCLE("Circle"),
    PILL("Pill"),
    TRIANGLE("Triangle"),
    DIAMOND("Diamond"),
    HEXAGON("Hexagon"),
    STAR("Star");

    companion object {
        /**
         * Matches case-sensitively on the constant name, not the label; null or unknown input
         * gives ROUNDED.
         */
        fun fromNameOrDefault(value: String?): ButtonShape =
            values().firstOrNull { it.name == value } ?: ROUNDED
    }
}
