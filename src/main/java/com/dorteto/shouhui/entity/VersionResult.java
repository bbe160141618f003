package com.dorteto.shouhui.entity;

import com.dalmeren.request.Result;

/**
 * Response of the latest version request; data is null when nothing is published.
 */
public class VersionResult extends Result {
    private AppVersion data;

    /**
     * UpgradeManager treats null the same as no newer version.
     */
    public AppVersion getData() {
        return data;
    }
}
