package com.lansosdk.LanSongFilter;

public class LanSongTransformFilter extends LanSongFilter {
}
