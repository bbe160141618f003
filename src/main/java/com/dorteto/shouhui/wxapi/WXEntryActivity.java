/*
 * Receives WeChat SDK callbacks sent to this activity and relays some of them over EventBus.
 * onCreate passes the launching intent to the SDK, which calls onReq or onResp. Pay responses are
 * posted as they are, a successful login response is posted as SendAuth.Resp, and all other
 * responses are dropped before the activity closes.
 */
package com.dorteto.shouhui.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the intent and calls onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Pay responses are posted on EventBus and return early, without reaching finish().
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(baseResp);
            return;
        }

        // Only successful logins are posted; failed logins and share results of either outcome
        // fall through to finish().
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp newResp = (SendAuth.Resp) baseResp;
                String code = newResp.code;
                EventBus.getDefault().post(newResp);
            } else if (baseResp instanceof SendMessageToWX.Resp) {

            }
        } else {
            if (baseResp instanceof SendAuth.Resp) {

            } else if (baseResp instanceof SendMessageToWX.Resp) {

            }
        }

        finish();
    }
}
