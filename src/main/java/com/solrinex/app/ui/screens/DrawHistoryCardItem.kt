/*
 * Composable list item that shows a full-width rounded card with the themed card background,
 * wrapping DrawHistoryCardContent, followed by vertical space. Tapping the card navigates to the
 * filter route with a scrollTo argument of drawhistory, so the NavController passed in needs a
 * destination matching that route pattern.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.solrinex.app.ui.theme.themedCardBackground

class DrawHistoryCardItem(
    private val navController: NavController
) {
    
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { navController.navigate("filter?scrollTo=drawhistory") },
            shape = RoundedCornerShape(14.dp),
            colors = CardDefaults.cardColors(
                containerColor = themedCardBackground()
            )
        ) {
            DrawHistoryCardContent()
        }
        
        // The spacer sits outside the card, so the 16dp gap is not clickable and separates this
        // item from whatever follows in the list.
        Spacer(modifier = Modifier.height(16.dp))
    }
}
