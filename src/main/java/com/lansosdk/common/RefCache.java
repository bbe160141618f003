package com.lansosdk.common;

public class RefCache {
}
