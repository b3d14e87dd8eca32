/*
 * Reports whether the system download provider can be used by reading its enabled setting from the
 * package manager; a missing package or any disabled state counts as unavailable.
 */
package com.alteto.fd010.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 系统下载管理器是否可用：没有安装或被用户停用时不可用
 */
public class DownloadManagerUtil {
    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";

    public static boolean resolve(Context context) {
        int state;
        try {
            state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE);
        } catch (IllegalArgumentException e) {
            // getApplicationEnabledSetting throws IllegalArgumentException when no package has
            // that name, so an absent provider is treated as unusable.
            return false;
        }
        // DEFAULT and ENABLED both pass; only the three disabled states return false.
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }
}
