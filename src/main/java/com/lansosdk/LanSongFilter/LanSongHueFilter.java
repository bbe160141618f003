package com.lansosdk.LanSongFilter;

public class LanSongHueFilter extends LanSongFilter {
}
