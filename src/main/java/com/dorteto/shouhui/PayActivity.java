/*
 * Loads the membership plans into radio buttons. Pay asks the server for a WeChat order for the
 * checked plan and hands it to the WeChat SDK. The SDK's answer arrives as a PayResp on the event
 * bus. Success fetches and stores the user, posts PAY_SUCCESS and closes the page. plans keeps the
 * loaded list so that a button's index maps back to its plan.
 */
package com.dorteto.shouhui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ApiSubcriber;
import com.dalmeren.request.ObservableDecorator;
import com.dorteto.shouhui.entity.ServicePlan;
import com.dorteto.shouhui.entity.ServicePlanListResult;
import com.dorteto.shouhui.entity.UserInfoResult;
import com.dorteto.shouhui.entity.WechatOrder;
import com.dorteto.shouhui.entity.WechatOrderResult;
import com.dorteto.shouhui.request.RequestClient;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Locale;

/**
 * Lists the membership plans and pays the chosen one with WeChat. The membership itself is only
 * what the server says after the payment answer: the stored user is fetched again.
 */
public class PayActivity extends BaseActivity {

    private RadioGroup planGroup;
    /**
     * Null until the plans load. Its indexes match planGroup's children because the buttons are
     * added in list order after the group is cleared.
     */
    private List<ServicePlan> plans;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PayActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
    }

    @Override
    protected void initViews() {
        setTitleBar("开通会员", true);
        planGroup = findViewById(R.id.planGroup);
        findViewById(R.id.payText).setOnClickListener(v -> pay());
        loadPlans();
    }

    /**
     * One radio button per plan, in the server's order; the first plan is chosen.
     */
    private void loadPlans() {
        ObservableDecorator.decorate(RequestClient.getInstance().getServicePlans()).subscribe(new ApiSubcriber<ServicePlanListResult>() {
            @Override
            public void onResult(ServicePlanListResult result) {
                plans = result.getData();
                // Cleared first so that a second load doesn't duplicate the buttons.
                planGroup.removeAllViews();
                for (int i = 0; i < plans.size(); i++) {
                    RadioButton button = new RadioButton(activity);
                    // The price is shown with two decimals: a price of 30 gives the plan name, two
                    // spaces, then ¥30.00.
                    button.setText(String.format(Locale.CHINA, "%s  ¥%.2f", plans.get(i).getName(), plans.get(i).getPrice()));
                    planGroup.addView(button);
                }
                // Guarded because an empty list leaves the group with no child 0.
                if (!plans.isEmpty()) {
                    ((RadioButton) planGroup.getChildAt(0)).setChecked(true);
                }
            }
        });
    }

    private void pay() {
        // With nothing checked the id is -1, no child matches and the index is -1. This also
        // covers the case where the plans haven't loaded, so plans is not read while it is null.
        int index = planGroup.indexOfChild(planGroup.findViewById(planGroup.getCheckedRadioButtonId()));
        if (index < 0) {
            showToast("请选择套餐");
            return;
        }
        showProgressDialog("下单中");
        // The device's ANDROID_ID is sent as macId along with the plan id.
        String macId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        ObservableDecorator.decorate(RequestClient.getInstance().payWithWechat(plans.get(index).getId(), macId)).subscribe(new ApiSubcriber<WechatOrderResult>() {
            @Override
            public void onResult(WechatOrderResult result) {
                // The order goes to the SDK here; the progress dialog is dismissed separately in
                // onCompleted.
                sendPayReq(result.getData());
            }

            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Hands the signed order to WeChat; its answer comes back through WXPayEntryActivity.
     */
    private void sendPayReq(WechatOrder order) {
        // Both the API instance and its registration use the app id carried by the order.
        IWXAPI api = WXAPIFactory.createWXAPI(this, order.getAppId());
        api.registerApp(order.getAppId());
        PayReq req = new PayReq();
        req.appId = order.getAppId();
        req.partnerId = order.getPartnerId();
        req.prepayId = order.getPrepayId();
        req.nonceStr = order.getNonceStr();
        req.timeStamp = order.getTimeStamp();
        req.packageValue = order.getPackageValue();
        req.sign = order.getSign();
        // true means only that the request was handed to the SDK.
        if (!api.sendReq(req)) {
            showToast("无法打开微信支付");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayResp(PayResp resp) {
        // Only ERR_OK refreshes the user; cancelling and every other code just show a toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            refreshUser();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            showToast("已取消支付");
        } else {
            showToast("支付失败");
        }
    }

    /**
     * Stores the user as the server now has it, then tells the account tab.
     */
    private void refreshUser() {
        ObservableDecorator.decorate(RequestClient.getInstance().getUserInfo()).subscribe(new ApiSubcriber<UserInfoResult>() {
            @Override
            public void onResult(UserInfoResult result) {
                UserInfo user = result.getData();
                // The user is stored only when it is non-null, but the event, the toast and finish
                // happen either way.
                if (user != null) {
                    LocalData.get().setUserInfo(user);
                }
                sendEvent(MessageEvent.PAY_SUCCESS);
                showToast("支付成功");
                finish();
            }
        });
    }
}
