/*
 * Carries events from the composition's worker threads to app listeners on a Looper thread. Each
 * send method stores its payload in a shared field (current time, export path, selected layer,
 * added list, totals) or in the message's two int arguments, then posts a message whose code is
 * one of the VideoComp constants to a FeedbackHandler. The dispatch methods read those fields back
 * and call the matching listener if one is set. The handler is bound to the constructing thread's
 * Looper, or to the main Looper if that thread has none. Because payloads sit in fields, a later
 * send can overwrite a value before an earlier message is delivered. notifyError is the one path
 * that calls its listener directly on the caller's thread.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

public class LSOCompositionFeedback {

    /**
     * Message codes used as the message "what" value, so the handler can tell which dispatch
     * method to run.
     */
    public static final int VideoComp_Layer_Effect_Add_Completed = 0x138; //312
    public static final int VideoComp_USER_SELECT_LAYER = 0x139;//313

    OnLanSongSDKAddVideoProgressListener addVideoProgressListener = null;
    OnLanSongSDKAddEffectCompletedListener addEffectListener;
    OnLanSongSDKPrepareProgressListener prepareListener;
    OnLanSongSDKUserSelectedLayerListener selectLayerListener = null;
    public static final int VideoComp_TIME_CHANGED = 0x135;//309

    private FeedbackHandler handler;

    LSOLayer selectedLayer;

    String exportPath;

    /**
     * Time in microseconds used as the divisor for progress percentages; it starts at one second,
     * and the dispatch methods put it back to one second if it is found to be zero.
     */
    long totalDuration = 1000000;

    List addedVideos;

    /**
     * The totals are kept in fields because a Message has only two int arguments, which carry
     * count and index.
     */
    int prepareTotal;

    int addVideoTotal;

    /**
     * current time, reported to the progress and time listeners
     */
    long currentTime;

    public static final int VideoComp_PREPARE_COMPLETED = 0x137; //311

    public LSOCompositionFeedback() {
        Looper looper;
        FeedbackHandler tmpHandler = null;
        // The current thread's Looper is preferred, so when the object is built on a thread with a
        // Looper, listeners run on that thread.
        if ((looper = Looper.myLooper()) != null) {
            tmpHandler = new FeedbackHandler(this,this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            tmpHandler = new FeedbackHandler(this,this, looper);
        } else {
            LSOLog.e(
                    "Unable to obtain the thread Looper, may not be able to send listener;");
        }
        // A null handler makes every send method only log a warning instead of posting.
        handler = tmpHandler;
    }

    // Called by the handler on the looper thread to deliver the events to the listeners.
    void dispatchAddVideoCompleted() {
        // The listener is copied to a local, so a setter running on another thread cannot clear it
        // between the null check and the call.
        OnLanSongSDKAddVideoProgressListener listener = addVideoProgressListener;
        if (listener != null) {
            listener.onAddVideoCompleted(addedVideos);
        }
    }

    /**
     * Count and index come from the message arguments; the total is the value stored by the last
     * sendAddVideoProgress.
     */
    void dispatchAddVideoProgress(int count, int index) {
        OnLanSongSDKAddVideoProgressListener listener = addVideoProgressListener;
        if (listener != null) {
            listener.onAddVideoProgress(count, index, addVideoTotal);
        }
    }

    void dispatchPlayProgress() {
        if (playProgressListener != null) {
            if (totalDuration == 0) {
                totalDuration = 1000000;
                LSOLog.e("json error. total Duration is zero");
            }
            // The product is computed in long, e.g. 2500000 µs of 10000000 µs gives 25; times past
            // the total are capped at 100.
            int progress = (int) (currentTime * 100 / totalDuration);
            if (progress > 100) {
                progress = 100;
            }
            playProgressListener.onLanSongSDKPlayProgress(currentTime, progress);
        }
    }

    /**
     * The total is read from the field that sendPrepareProgress set before posting.
     */
    void dispatchPrepareProgress(int count, int index) {
        OnLanSongSDKPrepareProgressListener listener = prepareListener;
        if (listener != null) {
            listener.onPrepareProgress(count, index, prepareTotal);
        }
    }

    void dispatchTimeChanged() {
        if (timeChangedListener != null) {
            if (totalDuration == 0) {
                totalDuration = 1000000;
                LSOLog.e("json error. total Duration is zero");
            }
            int progress = (int) (currentTime * 100 / totalDuration);
            if (progress > 100) {
                progress = 100;
            }
            timeChangedListener.onLanSongSDKTimeChanged(currentTime, progress);
        }
    }

    void dispatchPlayCompleted() {
        OnLanSongSDKPlayCompletedListener listener = playCompletedListener;
        if (listener != null) {
            listener.onLanSongSDKPlayCompleted();
        }
    }

    void dispatchExportCompleted() {
        OnLanSongSDKExportCompletedListener listener = exportCompletedListener;
        if (listener != null) {
            listener.onLanSongSDKExportCompleted(exportPath);
        }
    }

    void dispatchPrepareCompleted() {
        OnLanSongSDKPrepareProgressListener listener = prepareListener;
        if (listener != null) {
            listener.onPrepareCompleted();
        }
    }

    void dispatchAddEffectCompleted() {
        OnLanSongSDKAddEffectCompletedListener listener = addEffectListener;
        if (listener != null) {
            listener.onAddEffectCompleted();
        }
    }

    void dispatchSelectLayer() {
        OnLanSongSDKUserSelectedLayerListener listener = selectLayerListener;
        if (listener != null) {
            // A null selection is reported as a cancel instead of a selection.
            LSOLayer layer = selectedLayer;
            if (layer != null) {
                listener.onSelected(layer);
                return;
            }
            listener.onCancel();
        }
    }

    /**
     * The error code travels in arg1.
     */
    protected final void sendError(int error) {
        if (handler != null) {
            Message msg = handler.obtainMessage(VideoComp_ERROR);
            msg.arg1 = error;
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendPrepareProgress(int count, int index, int total) {
        // The total is stored even when there is no handler, unlike the time fields, which are set
        // only when a message is posted.
        prepareTotal = total;
        if (handler != null) {
            Message msg = handler.obtainMessage(VideoComp_PREPARE_PROGRESS);
            msg.arg1 = count;
            msg.arg2 = index;
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendPlayProgress(long timeUs) {
        if (handler != null) {
            // The same currentTime field is written by the time-changed and export-progress sends,
            // so whichever runs last decides the value that a pending dispatch reads.
            currentTime = timeUs;
            Message msg = handler.obtainMessage(VideoComp_PLAY_PROGRESS);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendSelectLayer(LSOLayer layer) {
        if (handler != null) {
            // The layer is stored first so that dispatchSelectLayer reads it when the message
            // arrives; null later becomes onCancel.
            selectedLayer = layer;

            Message msg = handler.obtainMessage(VideoComp_USER_SELECT_LAYER);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }


    protected final void sendExportCompleted(String savePath) {

        if (handler != null) {
            // The path is kept for dispatchExportCompleted, which passes it to the listener.
            exportPath = savePath;
            Message msg = handler.obtainMessage(VideoComp_EXPORT_COMPLETED);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendAddVideoCompleted(List addList) {
        // The list is stored before the handler check, so it is kept even if no message can be
        // sent.
        addedVideos = addList;
        if (handler != null) {
            Message msg = handler.obtainMessage(VideoComp_ADD_VIDEO_COMPLETED);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendPrepareCompleted() {
        if (handler != null) {
            Message msg = handler.obtainMessage(VideoComp_PREPARE_COMPLETED);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    public static final int VideoComp_ERROR = 0x134; //308


    /**
     * Runs at once on the calling thread, unlike sendError, which goes through the handler.
     */
    protected final void notifyError(int error) {
        if (errorListener != null) {
            errorListener.onLanSongSDKError(error);
        }
    }

    public static final int VideoComp_PLAY_COMPLETED = 0x131; //305
    protected final void sendAddVideoProgress(int count, int index, int total) {
        // Count and index go in arg1 and arg2, and the total in a field, matching
        // dispatchAddVideoProgress.
        addVideoTotal = total;
        if (handler != null) {
            Message msg = handler.obtainMessage(VideoComp_ADD_VIDEO_PROGRESS);
            msg.arg1 = count;
            msg.arg2 = index;
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendTimeChanged(long seekTimeUs) {

        if (handler != null) {
            // A seek reuses currentTime, which dispatchTimeChanged turns into a percentage of
            // totalDuration.
            currentTime = seekTimeUs;
            Message msg = handler.obtainMessage(VideoComp_TIME_CHANGED);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendAddEffectCompleted() {
        if (handler != null) {
            Message msg = handler.obtainMessage(VideoComp_Layer_Effect_Add_Completed);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }

    }

    protected final void sendExportProgress(long timeUs) {

        if (handler != null) {
            // Export progress shares currentTime with play progress and is turned into a
            // percentage by dispatchExportProgress.
            currentTime = timeUs;
            Message msg = handler.obtainMessage(VideoComp_EXPORT_PROGRESS);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void sendPlayCompleted() {
        if (handler != null) {
            Message msg = handler.obtainMessage(VideoComp_PLAY_COMPLETED);
            handler.sendMessage(msg);
        } else {
            LSOLog.w(" event handler is null. send message error.");
        }
    }

    protected final void dispatchExportProgress() {

        // Uses the same zero guard and 100 cap as the play-progress and time-changed dispatch
        // methods.
        if (exportProgressListener != null) {
            if (totalDuration == 0) {
                totalDuration = 1000000;
                LSOLog.e("json error. total Duration is zero");
            }
            int progress = (int) (currentTime * 100 / totalDuration);
            if (progress > 100) {
                progress = 100;
            }
            exportProgressListener.onLanSongSDKExportProgress(currentTime, progress);
        }
    }

    /**
     * **************************以下是可供用户外部实现的包外部调用;**************************************
     */
    protected float bgRed = 0f;
    /**
     * Background colour components, opaque black by default, set together by setBackGroundColor.
     */
    protected float bgGreen = 0f;
    protected float bgBlue = 0f;
    protected float bgAlpha = 1f;
    OnLanSongSDKTimeChangedListener timeChangedListener = null;
    OnLanSongSDKPlayProgressListener playProgressListener = null;
    OnLanSongSDKPlayCompletedListener playCompletedListener = null;
    OnLanSongSDKExportCompletedListener exportCompletedListener = null;


    /**
     * These two listeners have no package-level access, unlike the others, so they are set only
     * through their setters.
     */
    private OnLanSongSDKErrorListener errorListener = null;
    private OnLanSongSDKExportProgressListener exportProgressListener = null;


    protected void release() {
    }

    /**
     * 设置组合的背景颜色, 默认是黑色
     *
     * @param backgroundRed
     * @param backgroundGreen
     * @param backgroundBlue
     * @param backgroundAlpha
     */

    public void setBackGroundColor(float backgroundRed, float backgroundGreen,
                                   float backgroundBlue, float backgroundAlpha) {
        // The values are stored as given, with no range check.
        bgRed = backgroundRed;
        bgGreen = backgroundGreen;
        bgBlue = backgroundBlue;
        bgAlpha = backgroundAlpha;
    }

    /**
     * 添加文件时, 添加速度的监听器;
     */
    public void setOnAddVideoProgressListener(OnLanSongSDKAddVideoProgressListener listener) {
        // A null listener turns off delivery, since each dispatch method checks for null.
        addVideoProgressListener = listener;
    }

    /**
     * 视频合成类添加添加特效的监听器
     *
     * @param listener
     */

    public void setOnLanSongSDKAddEffectCompletedListener(
            OnLanSongSDKAddEffectCompletedListener listener) {
        this.addEffectListener = listener;
    }


    public void setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener listener) {
        this.errorListener = listener;

    }


    /**
     * 设置导出完成后的监听器.
     *
     * @param listener   监听器
     */
    public void setOnLanSongSDKExportCompletedListener(
            OnLanSongSDKExportCompletedListener listener) {
        exportCompletedListener = listener;
    }

    /**
     * 设置导出时, 导出进度的监听器
     *
     * @param listener   监听器
     *                   <p>
     */
    public void setOnLanSongSDKExportProgressListener(
            OnLanSongSDKExportProgressListener listener) {
        this.exportProgressListener = listener;
    }


    /**
     * 播放完成后的事件接口
     *
     * @param listener
     */
    public void setOnLanSongSDKPlayCompletedListener(OnLanSongSDKPlayCompletedListener listener) {
        playCompletedListener = listener;
    }

    /**
     * 设置播放时, 返回播放进度的接口
     *
     * @param listener
     */
    public void setOnLanSongSDKPlayProgressListener(OnLanSongSDKPlayProgressListener listener) {
        playProgressListener = listener;
    }

    /**
     * @param listener
     */
    public void setOnLanSongSDKPrepareProgressListener(
            OnLanSongSDKPrepareProgressListener listener) {
        prepareListener = listener;
    }

    /**
     * 当前播放时间点改变时的事件监听器
     *
     * @param listener
     */
    public void setOnLanSongSDKTimeChangedListener(OnLanSongSDKTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    public void setOnLanSongSDKUserSelectedLayerListener(
            OnLanSongSDKUserSelectedLayerListener listener) {
        // The listener receives onSelected with the layer from sendSelectLayer, or onCancel when
        // that layer was null.
        selectLayerListener = listener;
    }

    public static final int VideoComp_PREPARE_PROGRESS = 0x136; //310

    public static final int VideoComp_PLAY_PROGRESS = 0x130; //304

    public static final int VideoComp_EXPORT_COMPLETED = 0x133; //307

    public static final int VideoComp_ADD_VIDEO_COMPLETED = 0x12f; //303

    public static final int VideoComp_ADD_VIDEO_PROGRESS = 0x12e; //302

    public static final int VideoComp_EXPORT_PROGRESS = 0x132; //306
}
