package com.solrinex.app.ui.screens

import com.solrinex.app.model.UnifiedStat

// Default click handler that does nothing
internal object UnifiedStatCardLambda : (UnifiedStat) -> Unit {
    /**
     * Declared as an object, so all uses share one instance; the stat is ignored.
     */
    override fun invoke(it: UnifiedStat) {}
}
