package com.eltenix.analytics.internal.backend.repository

/**
 * A remote config parameter of an experiment: its value in each group, by group name.
 */
data class ExperimentParameter(val key: String, val values: Map<String, Any>)
