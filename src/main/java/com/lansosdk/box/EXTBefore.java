package com.lansosdk.box;

/**
 * Ext.
 */
public class EXTBefore {
}
