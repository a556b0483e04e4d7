package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.solrinex.app.model.ChatMember

/**
 * isAdminMember and adminCount are fixed at construction, so the limit check uses the counts from
 * when this was built.
 */
internal class SetAdminAction(
    private val isAdminMember: Boolean,
    private val adminCount: Int,
    private val context: Context,
    private val onSetAdmin: Function2<Int, Boolean, Unit>,
    private val member: ChatMember
) : Function0<Unit> {
    override fun invoke() {
        // Promoting is refused once three admins exist; revoking is always allowed
        if (!this.isAdminMember && this.adminCount >= 3) {
            Toast.makeText(this.context, "\u6700\u591a\u53ef\u8bbe\u7f6e3\u4e2a\u7ba1\u7406\u5458", 0).show()
        } else {
            // The second argument is the new state: true promotes, false revokes.
            this.onSetAdmin.invoke(this.member.id, !this.isAdminMember)
        }
    }
}
