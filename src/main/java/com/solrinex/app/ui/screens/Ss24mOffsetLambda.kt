/*
 * On each layout pass, saves the truncated root y of this section under ss_24m, replacing any
 * earlier value for that key.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class Ss24mOffsetLambda(private val sectionOffsets: SnapshotStateMap<String, Int>) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        sectionOffsets["ss_24m"] = it.positionInRoot().y.toInt()
    }
}
