/*
 * Wraps an AppInstallInfo so it can be passed around as one holder object.
 */
package com.eltenix.analytics.internal.platform.repository

import com.eltenix.analytics.internal.platform.repository.android.AppInstallInfo

internal class AndroidApplicationHolder(val androidApplication: AppInstallInfo)
