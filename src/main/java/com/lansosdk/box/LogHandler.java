package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers log lines to LSOLog.logOutListener on the given looper. Code 604 carries the level in arg1
 * and the text in obj.
 */
public final class LogHandler extends Handler{

    public LogHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message msg)
	{
		switch (msg.what) {
            case 604:
                // The listener is checked at delivery time, so a listener removed after posting is
                // skipped.
                if(LSOLog.logOutListener !=null){
                    LSOLog.logOutListener.onLogOut(msg.arg1, (String)msg.obj);
                }
                break;
		}
	}
}
