package com.lansosdk.LanSongFilter;

public class LanSongScreenBlendFilter extends LanSongTwoInputFilter {
}
