/*
 * A shared callback that does nothing when invoked. Being private, it is visible only within this
 * file.
 */
package com.solrinex.app.ui.screens

private object GroupManageEmptyActionTwo : () -> Unit {
    override fun invoke() {}
}
