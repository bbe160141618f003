package com.lansosdk.LanSongFilter;

public class LanSongGaussianBlurFilter extends LanSongFilter {
}
