package com.lansosdk.LanSongFilter;

public class LanSongBrightnessFilter extends LanSongFilter {
}
