package com.lansosdk.common;

public class GlViewport {
}
