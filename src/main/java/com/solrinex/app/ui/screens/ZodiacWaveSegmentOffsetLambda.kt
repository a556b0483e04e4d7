/*
 * Layout callback that stores one truncated vertical root position under the zodiac, wave and
 * segment keys of the shared offset map, so a lookup by any of the three gives the same value.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

internal class ZodiacWaveSegmentOffsetLambda(private val sectionOffsets: SnapshotStateMap<String, Int>) : (LayoutCoordinates) -> Unit {
    override fun invoke(it: LayoutCoordinates) {
        // These three sections share one anchor position
        sectionOffsets["zodiac"] = it.positionInRoot().y.toInt()
        sectionOffsets["wave"] = it.positionInRoot().y.toInt()
        sectionOffsets["segment"] = it.positionInRoot().y.toInt()
    }
}
