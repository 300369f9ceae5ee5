/*
 * Reports whether the device looks rooted by combining three checks: the build tags, a fixed list
 * of su binary locations, and the output of running `which su`. isRooted runs them in that order
 * and stops at the first positive one, so the external process is started only when neither of the
 * first two checks matched. Callers reach the checks through the single checker instance.
 */
package com.eltenix.analytics.internal.platform.repository.utils

import android.os.Build
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader

internal object RootDetector {
    /**
     * Shared by every caller; RootChecks has no fields, so one instance serves all calls.
     */
    val checker: RootChecks = RootChecks()

     class RootChecks {
        fun hasSuFile(): Boolean {
            try {
                val paths = arrayOf<String>(
                    "/sbin/su",
                    "/system/bin/su",
                    "/system/xbin/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/system/sd/xbin/su",
                    "/system/bin/failsafe/su",
                    "/data/local/su"
                )
                // Returns on the first path that exists, so later paths are not checked; any file
                // at a listed path counts, whether or not it is executable.
                for (path in paths) if (File(path).exists()) return true
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return false
        }

        // `which su` prints the path of su only when it finds one, so empty output counts as not rooted.
        fun hasSuWhich(): Boolean {
            val lines: MutableList<String> = ArrayList<String>()
            // If the process cannot be started, for example because /system/xbin/which is absent,
            // the check reports false.
            val process = try {
                Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            } catch (ex: Exception) {
                return false
            }
            try {
                val reader = BufferedReader(InputStreamReader(process.inputStream))
                while (true) {
                    // readLine returns null at end of stream, so the result is true exactly when
                    // at least one line was read.
                    val line = reader.readLine() ?: return lines.isNotEmpty()
                    lines.add(line)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Destroying the process also closes its streams, which the reader wraps.
                process.destroy()
            }
            // Reached only when reading threw after the process started, and in that case the
            // check reports true.
            return true
        }

         fun isRooted(): Boolean {
            var rooted = false
            try {
                val tags = Build.TAGS
                // A build whose tags contain "test-keys" is treated as rooted on that basis alone.
                if (tags != null && tags.contains("test-keys")) {
                    rooted = true
                }
                // The || short-circuits, so the su path scan runs only when the tags did not
                // match.
                rooted = rooted || hasSuFile()
                // hasSuWhich starts a process, and it runs only when neither earlier check
                // matched.
                if (!rooted) {
                    rooted = rooted || hasSuWhich()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return rooted
        }
    }
}
