package com.lansosdk.aex.content.base;

/**
 * AE模型里的内容.
 */
public interface AexContent {
}
