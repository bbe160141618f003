package com.lansosdk.LanSongFilter;

public class LanSongMosaicRectFilter extends LanSongFilter {
}
