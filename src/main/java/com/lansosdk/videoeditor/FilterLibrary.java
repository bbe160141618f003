package com.lansosdk.videoeditor;

public class FilterLibrary {
}
