package com.solrinex.app.ui.screens

/** No-op result callback for clearConversation. */
internal object ClearConversationCallback : (Boolean) -> Unit {
    /**
     * The result of clearConversation is ignored, so success and failure look the same here.
     */
    override fun invoke(result: Boolean) {}
}
