/*
 * Captures the generic type List<Jqs7Record> so Gson can deserialize JSON arrays into it.
 */
package com.solrinex.app.viewmodel

import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.Jqs7Record

class Jqs7RecordListType : TypeToken<List<Jqs7Record>>()
