package com.lansosdk.videoeditor;

public class DrawPadAllExecute2 {
}
