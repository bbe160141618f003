package com.lansosdk.videoplayer;

public interface OnLSOPlayerErrorListener {
}
