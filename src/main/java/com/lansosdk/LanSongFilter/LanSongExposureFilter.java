package com.lansosdk.LanSongFilter;

public class LanSongExposureFilter extends LanSongFilter {
}
