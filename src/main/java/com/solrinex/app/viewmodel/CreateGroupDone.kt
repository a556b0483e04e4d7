package com.solrinex.app.viewmodel

/**
 * createGroup 回调：新组ID或null
 */
internal val createGroupDone: (Int?) -> Unit =
    {}
