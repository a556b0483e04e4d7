/*
 * Switch callback that shows or hides the module named by key through the visibility manager.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import com.solrinex.app.ui.theme.ModuleVisibilityManager

internal class ModuleVisibilityToggle(
    private val key: String,
    private val ctx: Context
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        ModuleVisibilityManager.setVisible(key, it, ctx)
    }
}
