/*
 * Maps one row's swipe open and close events onto a single shared open-row id.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

// зі»з»ҹж¶ҲжҒҜжқЎзӣ®д»Ҙ -1 дҪңдёәж»‘еҠЁж ҮиҜҶпјӣж”¶иө·ж—¶д»…жё…йҷӨиҮӘиә«зҡ„еұ•ејҖзҠ¶жҖҒ
internal class SwipeStateChanged(private val openSwipeId: MutableState<Int?>) : (Boolean) -> Unit {
    override fun invoke(isOpen: Boolean) {
        // Opening replaces any other row's id; closing while another row such as 5 is open leaves
        // 5 in place.
        if (isOpen) openSwipeId.value = -1
        else if (openSwipeId.value == -1) openSwipeId.value = null
    }
}
