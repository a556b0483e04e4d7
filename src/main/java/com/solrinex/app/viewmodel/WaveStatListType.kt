/*
 * Gson TypeToken for List<SegmentStat>, the same element type as SegmentStatListType.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.SegmentStat

private class WaveStatListType : TypeToken<List<SegmentStat>>()
