/*
 * Compares dotted version strings segment by segment and returns a negative, zero or positive
 * result, or null when they can't be compared. compareVersions pads the shorter list of segments
 * with "0" and passes both lists to compareSegments. compareSegments uses splitVersion to split
 * each differing segment into its digits and its other characters, then compares the digits as
 * numbers and the other characters one by one.
 */
package com.eltenix.analytics.internal.helpfultools

import kotlin.math.absoluteValue

internal class VersionUtils {
    companion object VersionComparator {
        /**
         * Equal strings return 0 at once. For "1.2" against "1.2.1", the lists become
         * ["1","2","0"] and ["1","2","1"], and the third pair gives a negative result.
         */
        fun compareVersions(first: String, second: String): Int? {
            if (first == second) {
                return 0
            }

            val components1 = first.split('.').toMutableList()
            val components2 = second.split('.').toMutableList()

            val diff = components1.size - components2.size
            if (diff != 0) {
                val array = arrayListOf<String>().apply {
                    repeat(diff.absoluteValue) {
                        add("0")
                    }
                }
                if (diff > 0) {
                    components2.addAll(array)
                } else {
                    components1.addAll(array)
                }
            }
            return compareSegments(components1, components2)
        }

        /**
         * Returns at the first pair that decides the order. Pairs that are equal by every rule
         * fall through to the final 0. Both lists are expected to have the same length, because
         * zip drops any extra segments.
         */
        fun compareSegments(components1: List<String>, components2: List<String>): Int? {
            components1.zip(components2).forEach { pair ->
                //pair is the same
                if (pair.first == pair.second) {
                    return@forEach
                }
                // A differing segment that contains no digit makes the whole comparison return
                // null.
                val leftVersionParts = splitVersion(pair.first) ?: return null
                val rightVersionParts = splitVersion(pair.second) ?: return null
                //numeric parts differ
                if (leftVersionParts.first != rightVersionParts.first) {
                    return leftVersionParts.first.toInt().compareTo(rightVersionParts.first.toInt())
                }
                //build suffixes are the same
                if (leftVersionParts.second == rightVersionParts.second) {
                    return@forEach
                }
                //a missing build suffix sorts first
                if (leftVersionParts.second.isEmpty()) {
                    return -1
                }

                if (rightVersionParts.second.isEmpty()) {
                    return 1
                }

                // Lowercasing makes the suffixes "RC" and "rc" compare equal. The loop below then
                // finds no difference and moves on to the next segment.
                var leftBuild = leftVersionParts.second.lowercase()
                var rightBuild = rightVersionParts.second.lowercase()
                //make build suffixes the same length
                val diff = leftBuild.length - rightBuild.length
                if (diff != 0) {
                    var addedString = ""
                    repeat(diff.absoluteValue) {
                        addedString += "0"
                    }
                    if (diff > 0) {
                        rightBuild += addedString
                    } else {
                        leftBuild += addedString
                    }
                }
                leftBuild.zip(rightBuild).forEach { chars ->
                    if (chars.first != chars.second) {
                        return chars.first.compareTo(chars.second)
                    }
                }
            }
            return 0
        }

        /**
         * Collects every digit and every other character into two strings, wherever each appears
         * in the segment. "10rc2" gives ("102", "rc").
         */
        fun splitVersion(source: String): Pair<String, String>? {
            val ver = StringBuilder()
            val build = StringBuilder()
            for (ch in source) {
                if (ch.isDigit()) {
                    ver.append(ch)
                } else {
                    build.append(ch)
                }
            }
            // A segment with no digits gives null, and the callers treat that as not comparable.
            if (ver.isEmpty()) {
                return null
            }
            return ver.toString() to build.toString()
        }
    }
}
