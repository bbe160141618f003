/*
 * Background body of MaskAnimation.startLoad. It gives the decoder a white default bitmap of the
 * composition's size and draws every frame into its own ARGB_8888 bitmap. Each bitmap is appended
 * to the owner's maskBitmaps in frame order, and then the decoder is released. On success the
 * bitmaps are marked recyclable and loadThread and loading are cleared; a RuntimeException instead
 * nulls maskBitmaps and leaves those fields as they were.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lansosdk.LanSongAe.AeAnimationSource;

import java.io.IOException;
import java.nio.IntBuffer;

final class MaskParseTask implements Runnable {
    private MaskAnimation owner;

    MaskParseTask(MaskAnimation owner) {
        this.owner = owner;
    }

    public final void run() {
        try {
            AeAnimationSource videoDecoder = this.owner.decoder;
            // With no decoder or an empty composition, nothing is rendered, but the owner's load
            // state is still cleared below.
            if (videoDecoder != null && videoDecoder.getWidth() > 0 && videoDecoder.getHeight() > 0
                    && videoDecoder.getFrameCount() > 0) {
                // 白色底图
                int[] colors = new int[videoDecoder.getWidth() * videoDecoder.getHeight()];
                for(int i=0;i< colors.length;i++){
                    colors[i] = Color.WHITE;
                }
                Bitmap pixels = Bitmap.createBitmap(videoDecoder.getWidth(), videoDecoder.getHeight(), Config.ARGB_8888);
                pixels.copyPixelsFromBuffer(IntBuffer.wrap(colors));
                videoDecoder.setDefaultBitmap(pixels);

                // 逐帧绘制成位图
                for (int i = 0; i < videoDecoder.getFrameCount(); ++i) {
                    Bitmap bitmap = Bitmap.createBitmap(videoDecoder.getWidth(), videoDecoder.getHeight(),
                            Config.ARGB_8888);
                    videoDecoder.setFrame(i);
                    videoDecoder.draw(new Canvas(bitmap));
                    this.owner.maskBitmaps.add(bitmap);
                }
                LSOLog.d("mask json path convert bitmap count :" + this.owner.maskBitmaps.size() + "  size:"
                        + this.owner.getWidth() + " x " + this.owner.getHeight());
                videoDecoder.release();
                this.owner.decoder = null;
            }
            this.owner.recyclable = true;
            this.owner.loadThread = null;
            this.owner.loading.set(false);
        } catch (RuntimeException e) {
            e.printStackTrace();
            this.owner.maskBitmaps = null;
            LSOLog.e("LSOMaskAnimation parse json videoPath error.");
        }
    }
}
