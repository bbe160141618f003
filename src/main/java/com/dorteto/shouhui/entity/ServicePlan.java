package com.dorteto.shouhui.entity;

import com.dalmeren.common.BaseObject;

/**
 * A membership plan on sale: price in yuan, days of service it buys.
 */
public class ServicePlan extends BaseObject {

    private String id;
    private String name;
    private double price;
    private int days;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getDays() {
        return days;
    }
}
