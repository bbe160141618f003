package com.lansosdk.LanSongFilter;

public class LanSongBeautyFilter extends LanSongFilter {
}
