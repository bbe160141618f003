package com.lansosdk.videoplayer;

public interface OnLSOPlayerCompletionListener {
}
