package com.lansosdk.LanSongFilter;

public class LanSongBeautyAdvanceFilter extends LanSongFilter {
}
