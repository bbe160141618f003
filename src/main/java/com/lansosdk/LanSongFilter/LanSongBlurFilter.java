package com.lansosdk.LanSongFilter;

public class LanSongBlurFilter extends LanSongFilter {
}
