package com.dorteto.shouhui.entity;

import com.dalmeren.request.Result;

import java.util.List;

/**
 * Response of the plan list request.
 */
public class ServicePlanListResult extends Result {
    private List<ServicePlan> data;

    /**
     * Null unless the response filled it; nothing here defaults to an empty list.
     */
    public List<ServicePlan> getData() {
        return data;
    }
}
