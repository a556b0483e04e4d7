/*
 * Gson TypeToken subclass that captures the generic List<SegmentStat> type for deserialization.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.SegmentStat

private class SegmentStatListType : TypeToken<List<SegmentStat>>()
