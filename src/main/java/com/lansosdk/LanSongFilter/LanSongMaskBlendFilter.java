package com.lansosdk.LanSongFilter;

public class LanSongMaskBlendFilter extends LanSongTwoInputFilter {
}
