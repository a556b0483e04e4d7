/*
 * Keys rows by conversation id, so ids must be unique within the list, because a lazy list rejects
 * duplicate keys.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.Conversation

internal val ItemKey: (Conversation) -> Any = { it.id }
