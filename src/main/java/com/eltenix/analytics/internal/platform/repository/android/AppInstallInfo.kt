package com.eltenix.analytics.internal.platform.repository.android

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * Класс получения информации об установке приложения. Содержит методы получения информации из хранилища об установке.
 */
internal class AppInstallInfo(val context: Context) {
    /**
     * Получить package name источника из которого установлено приложение.
     *
     * @return package nme источника из которого установлено приложение, пустую строку если неизвестно.
     */
    val installerPackageName: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            /**
             * On R and newer the installing package is read, as the older branch reads it, and an
             * unknown installer gives an empty string.
             */
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName ?: ""
        else
            context.packageManager.getInstallerPackageName(context.packageName) ?: ""

    /**
     * Получить версию приложения.
     *
     * @return версия приложения.
     */
    val versionCode: Long
        get() {
            // Stays 0 if the package lookup fails.
            var versionCode: Long = 0
            try {
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    // longVersionCode holds the full 64-bit code, including the major part that
                    // versionCode lacks.
                    versionCode = pInfo.longVersionCode
                else
                    @Suppress("DEPRECATION")
                    versionCode = pInfo.versionCode.toLong()
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return versionCode
        }

}
