package com.solrinex.app

import androidx.navigation.PopUpToBuilder

/**
 * Saves popped destinations' state so a later restoreState navigation can restore it.
 */
private val popUpToSaveState: PopUpToBuilder.() -> Unit = {
    saveState = true
}
