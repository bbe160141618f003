package com.dorteto.shouhui.entity;

import com.dalmeren.common.BaseObject;

/**
 * A membership plan on sale, its price in yuan.
 */
public class ServicePlan extends BaseObject {

    private String id;
    private String name;
    private double price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * A double in yuan: 9.9 * 100 gives 989.99…, so round, not truncate, when converting to fen.
     */
    public double getPrice() {
        return price;
    }
}
