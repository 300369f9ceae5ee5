/*
 * Checks compareVersions. Dot-separated parts compare as numbers, so 1.10 is above 1.9, and
 * missing parts count as zero, so 1.0 equals 1.0.0. A letter suffix ranks above no suffix and is
 * compared by letter, and a part that is not a number gives null.
 */
package com.eltenix.analytics.internal.helpfultools

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class VersionUtilsTest {

    @Test
    fun comparesDotSeparatedPartsAsNumbersThenBuildSuffixes() {
        assertEquals(-1, VersionUtils.compareVersions("1.10", "2.0"))
        assertEquals(1, VersionUtils.compareVersions("1.10", "1.9"))
        assertEquals(-1, VersionUtils.compareVersions("1.0", "1.0.5"))
        assertEquals(0, VersionUtils.compareVersions("1.0", "1.0.0"))
        assertEquals(1, VersionUtils.compareVersions("2.1b", "2.1"))
        assertEquals(-1, VersionUtils.compareVersions("2.1a", "2.1b"))
        assertNull(VersionUtils.compareVersions("1.x", "1.0"))
    }
}
