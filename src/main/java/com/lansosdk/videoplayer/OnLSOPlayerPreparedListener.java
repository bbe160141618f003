package com.lansosdk.videoplayer;

public interface OnLSOPlayerPreparedListener {
}
