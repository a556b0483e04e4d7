/*
 * A no-argument callback that forwards the bound member's id to onKick.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMember

internal class KickMemberAction(
    private val onKick: Function1<Int, Unit>,
    private val member: ChatMember
) : Function0<Unit> {
    override fun invoke() {
        this.onKick.invoke(this.member.id)
    }
}
