package com.dalmeren.util;

import android.content.Context;

import com.lansosdk.box.AudioConcatManager;

/**
 * Wraps AudioConcatManager. Callers add audio paths, then call executeConcat, then call release.
 */
public class AudioConcat {
    private AudioConcatManager concatManager;

    public AudioConcat(Context context){
        concatManager = new AudioConcatManager(context);
    }

    /**
     * 增加音乐文件
     *
     * @param srcPath 需要连接的音乐
     * @return true表示成功，false表示失败
     */
    public boolean addAudio(String srcPath){
        if(concatManager != null)
            return concatManager.addAudio(srcPath);
        else
            return false;
    }
    //释放资源。
    public void release(){
        if(concatManager != null){
            concatManager.release();
            // Nulling the manager makes a second release harmless; after release, addAudio returns
            // false and executeConcat returns null.
            concatManager = null;
        }
    }
    /***
     *开始执行音频连接。
     * @return 输出文件的路径，已释放时返回null
     */
    public String executeConcat(){
        return concatManager != null ? concatManager.executeConcat() : null;
    }
}
