package com.lansosdk.videoeditor;

public class AudioEditor {
}
