package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {
}
