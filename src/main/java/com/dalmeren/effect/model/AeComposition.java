/*
 * Serializable holder of two ints and an AeAsset list that starts empty, not null.
 */
package com.dalmeren.effect.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AeComposition implements Serializable {
    public int w;
    public int h;
    public List<AeAsset> assets = new ArrayList<AeAsset>();
}
