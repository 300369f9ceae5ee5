/*
 * Copies a list of event params into a ContentValues, one entry per param name, choosing the put
 * overload from the value's SqlValue subtype. It returns the same receiver, so the call can be
 * chained or passed straight to an insert or update.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlBoolean
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlDouble
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlDoubleOrNull
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlInt
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlIntOrNull
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLong
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlLongOrNull
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlString
import com.eltenix.analytics.internal.storage.sqlite.SqlValue.SqlStringOrNull

fun ContentValues.putParams(
    params: List<EventParam>,
): ContentValues {
    for (param in params) {
        // Nullable variants pass their possibly null value to put, which stores a null under that
        // key. Params sharing a name overwrite each other, so the last one wins.
        when (val value = param.value) {
            is SqlInt -> put(param.name, value.anInt)
            is SqlLong -> put(param.name, value.aLong)
            is SqlDouble -> put(param.name, value.aDouble)
            is SqlBoolean -> put(param.name, value.aBoolean)
            is SqlString -> put(param.name, value.string)
            is SqlIntOrNull -> put(param.name, value.anInt)
            is SqlDoubleOrNull -> put(param.name, value.aDouble)
            is SqlLongOrNull -> put(param.name, value.aLong)
            is SqlStringOrNull -> put(param.name, value.string)
        }
    }

    return this
}
