package com.lansosdk.videoeditor;

public class AECompositionExecute {
}
