package com.lansosdk.LanSongFilter;

public class LanSongTwoInputFilter extends LanSongFilter {
}
