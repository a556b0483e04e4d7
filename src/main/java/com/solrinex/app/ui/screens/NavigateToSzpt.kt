/*
 * Function object that navigates its NavController to the szpt stats route.
 */
package com.solrinex.app.ui.screens

import androidx.navigation.NavController

class NavigateToSzpt(private val nc: NavController) : () -> Unit {

    override fun invoke() { nc.navigate("stats?module=szpt") }

}
