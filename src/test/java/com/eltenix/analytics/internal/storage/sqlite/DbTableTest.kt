/*
 * Runs DbTable against a Robolectric SQLite file named table-test.db, using PackagesEvent rows. It
 * covers a full round trip: insert, select with parameters, update of a changed field,
 * deleteWhere, then selectAll. This shows that selections bind their values as arguments and that
 * every row reads back the fields it was written with.
 */
package com.eltenix.analytics.internal.storage.sqlite

import com.eltenix.analytics.internal.domain.events.reports.PackagesEvent
import com.eltenix.analytics.internal.storage.EventParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DbTableTest {

    @Test
    fun rowsGoThroughPutParamsAndReadParamsAndSelectionsTakeArgs() {
        val table = DbTable(SqlDatabase(RuntimeEnvironment.getApplication(), "table-test.db"), "reports") {
            PackagesEvent(packages = emptyList())
        }
        val first = PackagesEvent(userId = 1, packagesJson = null, packages = emptyList(), uuid = "a-1")
        table.insert(first)
        table.insert(PackagesEvent(userId = 1, packagesJson = "{}", packages = emptyList(), uuid = "b-2"))
        table.insert(PackagesEvent(userId = 2, packagesJson = "{}", packages = emptyList(), uuid = "a-3"))

        // The first string is matched with LIKE, the number with the operator given.
        val selected = table.select(listOf(EventParam("uuid", SqlValue.SqlString("a-%")), EventParam("userId", SqlValue.SqlLong(1))))
        // a-1 and a-3 match the pattern, but only a-1 has userId 1, and b-2 fails the LIKE, so
        // exactly one row is left.
        assertEquals(listOf("a-1"), selected.map { it.uuid })
        // A null packagesJson reads back as null, not as a string.
        assertNull(selected.single().packagesJson)
        // The row read back carries the same idKey that the inserted object holds.
        assertEquals(first.idKey, selected.single().idKey)

        first.packagesJson = "[]"
        table.update(first)
        table.deleteWhere(listOf(EventParam("userId", SqlValue.SqlLong(2))))
        // The update wrote [] into a-1 and the delete removed a-3 (userId 2), so a-1 then b-2
        // remain.
        assertEquals(listOf("[]", "{}"), table.selectAll().map { it.packagesJson })
    }
}
