/*
 * Holds one process-wide list of AppInfo objects behind an eagerly created singleton; callers get
 * the list itself, so sorting it in one place reorders it for every reader.
 */
package com.lantatia.perchecker;

import com.lantatia.perchecker.models.AppInfo;

import java.util.List;

public class AppInfoStore {

    List<AppInfo> appInfos;

    public List<AppInfo> getAppInfos() {
        return appInfos;
    }

    public void setAppInfos(List<AppInfo> appInfos) {
        this.appInfos = appInfos;
    }

    private static final AppInfoStore instance = new AppInfoStore();

    public static AppInfoStore getInstance() {
        return instance;
    }
}
