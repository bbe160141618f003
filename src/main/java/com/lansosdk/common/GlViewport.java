package com.lansosdk.common;

/**
 * 合成附带的视口数据; AeComposition只保存它.
 */
public final class GlViewport {
}
