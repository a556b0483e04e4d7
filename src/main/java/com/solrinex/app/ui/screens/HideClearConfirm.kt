package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Only hides the clear dialog; menuConvState keeps its conversation.
 */
internal fun HideClearConfirm(showClearConfirmState: MutableState<Boolean>): () -> Unit = {
    showClearConfirmState.value = false
}
