package com.lansosdk.LanSongFilter;

public class LanSongBeautyWhiteFilter extends LanSongFilter {
}
