/*
 * Drives the "mine" tab: it shows the signed-in user's avatar, name and membership label, and
 * routes taps on each settings row to other screens or actions. The user shown always comes from
 * LocalData, which holds the current user. That store is filled by the WeChat sign-in handler, the
 * server refresh in fetchUserInfo, or code elsewhere that posts events. EventBus events tell the
 * fragment when to redraw or refetch. Registration runs from onCreate to onDestroy, so it outlives
 * the view.
 */
package com.dorteto.shouhui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.logo.LogoSettingsActivity;
import com.dalmeren.request.ApiSubcriber;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.text.file.LocalFileManager;
import com.dalmeren.util.StringUtils;
import com.dalmeren.util.TimeDateUtils;
import com.dorteto.shouhui.FeedbackActivity;
import com.dorteto.shouhui.MovieActivity;
import com.dorteto.shouhui.PayActivity;
import com.dorteto.shouhui.ProfileActivity;
import com.dorteto.shouhui.ProtocolActivity;
import com.dorteto.shouhui.R;
import com.dorteto.shouhui.entity.OAuthResult;
import com.dorteto.shouhui.entity.UserInfoResult;
import com.dorteto.shouhui.request.RequestClient;
import com.dorteto.shouhui.upgrade.UpgradeManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound once in initViews and then written by updateUserViews.
     */
    ImageView avatarImage;
    TextView nameText;
    TextView vipText;
    TextView versionText;
    TextView qqText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from holding this fragment after it
        // is torn down, and no more events are delivered during teardown.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_mine, null);
        // The view fields must be bound here, before any redraw, because updateUserViews writes to
        // them.
        initViews(rootView);
        return rootView;
    }

    /**
     * Picks one of three looks: no stored user shows the placeholder avatar and a login prompt;
     * status NORMAL (in any letter case) shows the premium badge and label; any other status shows
     * the regular badge.
     */
    private void updateUserViews() {
        UserInfo userInfo = LocalData.get().getUserInfo();
        if (userInfo != null) {
            Glide.with(activity).asBitmap().load(userInfo.getPortrait())
                    .apply(new RequestOptions().placeholder(R.drawable.head_ico).circleCrop()).into(avatarImage);
            nameText.setText(StringUtils.defaultIfEmpty(userInfo.getNickname(), "暂无"));
            if ("NORMAL".equalsIgnoreCase(userInfo.getStatus())) {
                Drawable drawable1 = getResources().getDrawable(R.drawable.setting_vip2);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                vipText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                // An empty formatted end time leaves the label as just "高级会员", with nothing
                // appended.
                String serviceExpire = TimeDateUtils.formatServerTime(userInfo.getServiceEnd());
                if (!TextUtils.isEmpty(serviceExpire)) {
                    // A service period of 500 or more is shown as permanent
                    if (TimeDateUtils.getPeriod(userInfo.getServiceEnd(), userInfo.getServiceStart()) >= 500) {
                        serviceExpire = "  永久";
                    } else {
                        serviceExpire = "  " + serviceExpire + "到期";
                    }
                }
                vipText.setText("高级会员" + serviceExpire);
            } else {
                Drawable drawable1 = getResources().getDrawable(R.drawable.setting_vip1);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                vipText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
                vipText.setText("普通会员");
            }
        } else {
            avatarImage.setImageResource(R.drawable.head_ico);
            nameText.setText("未登录");
            vipText.setText("点击头像登录");
        }
    }

    private void initViews(View rootView) {
        ((TextView) rootView.findViewById(R.id.titleText)).setText("我的");
        avatarImage = (ImageView) rootView.findViewById(R.id.avatarImage);
        nameText = (TextView) rootView.findViewById(R.id.nameText);
        vipText = (TextView) rootView.findViewById(R.id.vipText);
        versionText = (TextView) rootView.findViewById(R.id.versionName);
        qqText = (TextView) rootView.findViewById(R.id.qqTv);

        rootView.findViewById(R.id.userLayout).setOnClickListener(this);
        rootView.findViewById(R.id.vipLayout).setOnClickListener(this);
        rootView.findViewById(R.id.feedbackLayout).setOnClickListener(this);
        rootView.findViewById(R.id.purgeLayout).setOnClickListener(this);
        rootView.findViewById(R.id.protocolLayout).setOnClickListener(this);
        rootView.findViewById(R.id.privacyLayout).setOnClickListener(this);
        rootView.findViewById(R.id.versionLayout).setOnClickListener(this);
        rootView.findViewById(R.id.movieLayout).setOnClickListener(this);
        rootView.findViewById(R.id.waterMarkLayout).setOnClickListener(this);

        // The version row shows a fixed literal; it is not read from the installed package.
        versionText.setText("1.0.0");

        String tip1 = getString(R.string.qqTip1);
        String tip2 = getString(R.string.qqTip2);
        String qq = getString(R.string.qq);
        // The QQ number sits between the two tip strings; if tip1 has 5 characters and qq has 9,
        // all three spans cover characters 5 up to 14.
        SpannableString ss = new SpannableString(tip1 + qq + tip2);
        ss.setSpan(new UnderlineSpan(), tip1.length(), tip1.length() + qq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.BLUE), tip1.length(), tip1.length() + qq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new QQClickSpan(), tip1.length(), tip1.length() + qq.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        qqText.setText(ss);
        // Without LinkMovementMethod the TextView would not send touches to QQClickSpan, so the
        // number would not react to taps.
        qqText.setMovementMethod(LinkMovementMethod.getInstance());

        updateUserViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMineEvent(MessageEvent event) {
        // These three codes only need a redraw from the user already in LocalData;
        // REFRESH_USER_INFO asks the server first, and any other code is ignored.
        if (event.getCode() == MessageEvent.LOGIN || event.getCode() == MessageEvent.PAY_SUCCESS
                || event.getCode() == MessageEvent.EXIT_APP) {
            updateUserViews();
        } else if (event.getCode() == MessageEvent.REFRESH_USER_INFO) {
            fetchUserInfo();
        }
    }

    /**
     * Exchanges the code of a WeChat sign-in for the user, stores it and announces the login.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatAuth(SendAuth.Resp resp) {
        ObservableDecorator.decorate(RequestClient.getInstance().wechatLogin(resp.code)).subscribe(new ApiSubcriber<OAuthResult>() {
            @Override
            public void onResult(OAuthResult result) {
                // The user must be stored before LOGIN is sent, because a LOGIN handler such as
                // onMineEvent redraws from LocalData.
                LocalData.get().setUserInfo(result.getData());
                activity.sendEvent(MessageEvent.LOGIN);
            }
        });
    }

    private void fetchUserInfo() {
        ObservableDecorator.decorate(RequestClient.getInstance().getUserInfo()).subscribe(new ApiSubcriber<UserInfoResult>() {
            @Override
            public void onResult(UserInfoResult result) {
                UserInfo user = result.getData();
                // A reply without user data leaves the stored user and the screen as they were;
                // errors are only printed.
                if (user != null) {
                    LocalData.get().setUserInfo(user);
                    updateUserViews();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userLayout:
                // Profile, membership, movie and watermark rows open only when checkUserLogin
                // passes; the other rows open whether or not a user is signed in.
                if (activity.checkUserLogin()) {
                    ProfileActivity.start(activity);
                }
                break;
            case R.id.vipLayout:
                if (activity.checkUserLogin()) {
                    PayActivity.start(activity);
                }
                break;
            case R.id.feedbackLayout:
                FeedbackActivity.start(activity);
                break;
            case R.id.purgeLayout:
                showPurgeCacheDialog();
                break;
            case R.id.protocolLayout:
                // The protocol row passes 0 and the privacy row passes 1 to the same activity.
                ProtocolActivity.start(activity, 0);
                break;
            case R.id.privacyLayout:
                ProtocolActivity.start(activity, 1);
                break;
            case R.id.versionLayout:
                UpgradeManager.getInstance().checkUpgrade(activity, false);
                break;
            case R.id.movieLayout:
                if (activity.checkUserLogin()) {
                    MovieActivity.start(activity);
                }
                break;
            case R.id.waterMarkLayout:
                if (activity.checkUserLogin()) {
                    LogoSettingsActivity.start(activity);
                }
                break;
        }
    }

    private void showPurgeCacheDialog() {
        new PromptDialog(activity, "释放缓存数据？", (dialog, confirm) -> {
            // The dialog closes on either answer; both caches are cleared only when the user
            // confirms.
            dialog.dismiss();
            if (confirm) {
                FileManager.get().cleanCache();
                LocalFileManager.cleanCache();
                showToast("已释放缓存数据");
            }
        }).show();
    }

    /**
     * Makes a tap on the QQ number copy it to the clipboard and confirm this with a toast.
     */
    private class QQClickSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(getString(R.string.qq));
            showToast("QQ群号已复制");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Styling comes from the underline and color spans only
        }
    }
}
