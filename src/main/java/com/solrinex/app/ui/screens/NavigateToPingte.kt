/*
 * Function object that navigates its NavController to the pingte stats route.
 */
package com.solrinex.app.ui.screens

import androidx.navigation.NavController

class NavigateToPingte(private val nc: NavController) : () -> Unit {

    override fun invoke() { nc.navigate("stats?module=pingte") }

}
