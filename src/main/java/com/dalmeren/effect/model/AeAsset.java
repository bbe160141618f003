/*
 * Serializable data holder with a string id, two ints and two strings.
 */
package com.dalmeren.effect.model;

import java.io.Serializable;

public class AeAsset implements Serializable {
    public String id;
    public int w;
    public int h;
    public String p;
    public String u;
}
