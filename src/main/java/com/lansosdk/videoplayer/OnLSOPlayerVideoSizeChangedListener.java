package com.lansosdk.videoplayer;

public interface OnLSOPlayerVideoSizeChangedListener {
}
