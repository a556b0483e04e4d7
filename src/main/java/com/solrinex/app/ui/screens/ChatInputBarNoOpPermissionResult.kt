/*
 * Permission-result callback that ignores the granted-permission map it is given.
 */
package com.solrinex.app.ui.screens

internal object ChatInputBarNoOpPermissionResult : (Map<String, Boolean>) -> Unit {
    override fun invoke(p1: Map<String, Boolean>) = Unit
}
