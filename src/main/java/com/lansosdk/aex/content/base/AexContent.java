package com.lansosdk.aex.content.base;

public interface AexContent {
}
