package com.solrinex.app.viewmodel

//对应 pinConversation 里的默认回调
/** 置顶结果的空回调。 */
object PinConversationDone : (Boolean) -> Unit {
    /**
     * Ignores the result, for callers that don't need the pin outcome.
     */
    override fun invoke(ok: Boolean) { }
}
