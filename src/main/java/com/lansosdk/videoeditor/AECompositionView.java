package com.lansosdk.videoeditor;

public class AECompositionView {
}
