package com.lansosdk.LanSongFilter;

public enum Rotation {
}
