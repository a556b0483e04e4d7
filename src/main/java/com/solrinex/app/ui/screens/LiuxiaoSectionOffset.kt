/*
 * Records the liuxiao section's vertical position in a shared snapshot map under key "liuxiao",
 * for anything reading that map.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

class LiuxiaoSectionOffset(
    private val sectionOffsets: SnapshotStateMap<String, Int>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // Each call overwrites the earlier value; toInt truncates toward zero, so a y of 340.7 is
        // stored as 340.
        sectionOffsets["liuxiao"] = it.positionInRoot().y.toInt()
    }
}
