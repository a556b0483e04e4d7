/*
 * A no-op callback for clearConversation; the Boolean it receives is ignored.
 */
package com.solrinex.app.ui.screens

internal val ClearConversationDone: (Boolean) -> Unit = { }
