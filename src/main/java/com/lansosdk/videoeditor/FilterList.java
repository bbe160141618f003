package com.lansosdk.videoeditor;

public class FilterList {
}
