package com.lansosdk.videoeditor;

public class LanSongFileUtil {
}
