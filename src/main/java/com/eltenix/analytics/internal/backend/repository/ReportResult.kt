package com.eltenix.analytics.internal.backend.repository

/**
 * Whether a report reached the backend; a failed report stays stored for the next send.
 */
enum class ReportResult {
    Sent,
    Failed
}
