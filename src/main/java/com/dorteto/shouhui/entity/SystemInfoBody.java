package com.dorteto.shouhui.entity;

import com.dalmeren.common.BaseObject;

/**
 * Device the order is placed from.
 */
public class SystemInfoBody extends BaseObject {

    private String macId;

    /**
     * macId is stored as given; its format is not checked.
     */
    public SystemInfoBody(String macId) {
        this.macId = macId;
    }
}
