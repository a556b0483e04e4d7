/*
 * Orders prediction records ascending by issue using compareValues, which would place a null issue
 * first.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.AiPredictRecord
import kotlin.comparisons.compareValues

class IssueComparator : Comparator<AiPredictRecord> {
    override fun compare(a: AiPredictRecord, b: AiPredictRecord): Int = compareValues(a.issue, b.issue)
}
