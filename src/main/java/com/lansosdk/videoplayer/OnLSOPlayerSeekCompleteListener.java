package com.lansosdk.videoplayer;

public interface OnLSOPlayerSeekCompleteListener {
}
