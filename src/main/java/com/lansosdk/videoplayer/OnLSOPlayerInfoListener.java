package com.lansosdk.videoplayer;

public interface OnLSOPlayerInfoListener {
}
