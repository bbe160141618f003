/*
 * Keeps a name-to-filter-type table and builds a filter for a name on demand through
 * FilterLibrary.createFilterForType.
 */
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.LanSongFilter.LanSongFilter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按名字登记的一组滤镜类型; getFilter按名字建出滤镜.
 */
public class FilterList {

    /**
     * A LinkedHashMap keeps names in insertion order; re-adding an existing name replaces its type
     * but keeps its original position.
     */
    private final Map<String, FilterLibrary.FilterType> filters = new LinkedHashMap<String, FilterLibrary.FilterType>();

    public void addFilter(String name, FilterLibrary.FilterType type) {
        filters.put(name, type);
    }

    /**
     * 建出名字对应的滤镜; 没有登记这个名字时返回null.
     */
    public LanSongFilter getFilter(Context context, String name) {
        FilterLibrary.FilterType type = filters.get(name);
        return type == null ? null : FilterLibrary.createFilterForType(context, type);
    }
}
