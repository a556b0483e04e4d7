/*
 * A no-op callback, usable wherever a () -> Unit is required.
 */
package com.solrinex.app.ui.screens

private object SettingsEmptyAction : () -> Unit { override fun invoke() {} }
