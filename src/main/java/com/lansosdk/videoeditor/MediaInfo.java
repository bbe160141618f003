package com.lansosdk.videoeditor;

public class MediaInfo {
}
