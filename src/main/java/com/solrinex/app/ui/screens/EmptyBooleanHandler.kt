/*
 * A single shared callback that does nothing with any Boolean it receives.
 */
package com.solrinex.app.ui.screens

internal object EmptyBooleanHandler : kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    override fun invoke(checked: Boolean) {}
}
