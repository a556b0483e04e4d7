/*
 * Resets the bet input tab in one call, clearing its text, parse preview, parse error and save
 * message.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import org.json.JSONArray

/**
 * 清空输入、解析预览与提示信息（文件级内部 class）
 */
internal class BetInputTabClearAction(
    private val betTextState: MutableState<String>,
    private val parsePreviewState: MutableState<JSONArray?>,
    private val parseErrorState: MutableState<String>,
    private val saveMsgState: MutableState<String>,
) : () -> Unit {
  /**
   * As a () -> Unit, an instance can be given straight to onClick, and repeated calls leave the
   * same cleared state.
   */
  override operator fun invoke() {
    betTextState.value = ""
    parsePreviewState.value = null
    parseErrorState.value = ""
    saveMsgState.value = ""
  }
}
