/*
 * Gives every conversation row the same null content type, so any row can be reused for any other.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.Conversation

internal val ItemContentType: (Conversation) -> Any? = { null }
