package com.lansosdk.LanSongFilter;

public class LanSongWhiteBalanceFilter extends LanSongFilter {
}
