package com.lansosdk.LanSongFilter;

public class LanSongContrastFilter extends LanSongFilter {
}
