package com.lansosdk.LanSongFilter;

public class LanSongSaturationFilter extends LanSongFilter {
}
