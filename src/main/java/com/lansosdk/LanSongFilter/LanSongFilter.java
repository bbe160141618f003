package com.lansosdk.LanSongFilter;

public class LanSongFilter {
}
