package com.lansosdk.LanSongFilter;

public class LSOXMaskBlendFilter extends LanSongTwoInputFilter {
}
