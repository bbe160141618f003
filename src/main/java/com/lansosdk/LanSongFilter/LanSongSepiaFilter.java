package com.lansosdk.LanSongFilter;

public class LanSongSepiaFilter extends LanSongFilter {
}
