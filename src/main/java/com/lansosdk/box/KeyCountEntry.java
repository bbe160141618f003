/*
 * Pairs a string key with an integer count inside KeyCountRegistry and keeps a reference to the
 * registry that created it.
 */
package com.lansosdk.box;

final class KeyCountEntry {
    String key;
    int count;
    private KeyCountRegistry owner;

    public KeyCountEntry(KeyCountRegistry owner, String key, int count) {
        super();
        this.owner = owner;
        this.key = key;
        this.count = count;
    }
}
