/*
 * Carries the update details for one version, and every field has a default.
 */
package com.solrinex.app.model

data class VersionInfo(
    val versionCode: Int = 0,
    val versionName: String = "",
    val downloadUrl: String = "",
    val fallbackUrl: String = "",
    val updateLog: String = "",
    val updateMessage: String = "",
    val forceUpdate: Boolean = false
) {
    /**
     * Returns updateMessage only when updateLog is empty.
     */
    fun getDisplayLog(): String = updateLog.ifEmpty { updateMessage }
}
