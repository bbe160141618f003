package com.lansosdk.videoplayer;

public class VideoPlayer {
}
