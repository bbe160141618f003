/*
 * Shows the stored user's portrait and nickname and wires three actions to them. A nickname edit
 * goes from an input dialog to a server request, and only on success updates the label and
 * broadcasts REFRESH_USER_INFO. Both sign-out and account deletion end in signOut, which clears
 * the stored user, broadcasts EXIT_APP and closes the screen. Deletion reaches signOut only after
 * the server confirms it.
 */
package com.dorteto.shouhui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.entity.UserInfo;
import com.dalmeren.component.InputDialog;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.LocalData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.request.ApiSubcriber;
import com.dalmeren.request.BooleanResult;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.StringResult;
import com.dalmeren.util.StringUtils;
import com.dorteto.shouhui.entity.UserInfoBody;
import com.dorteto.shouhui.request.RequestClient;

/**
 * The signed-in user's profile: edits the nickname on the server, signs out, or deletes the
 * account. Opened only after the login check, so a stored user is present.
 */
public class ProfileActivity extends BaseActivity {

    private ImageView avatarImage;
    private TextView nicknameText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    }

    @Override
    protected void initViews() {
        setTitleBar("个人资料", true);
        avatarImage = findViewById(R.id.avatarImage);
        nicknameText = findViewById(R.id.nicknameText);
        // Each row only opens a dialog; nothing changes until the user confirms in that dialog.
        findViewById(R.id.nicknameLayout).setOnClickListener(v -> editNickname());
        findViewById(R.id.logoutText).setOnClickListener(v -> logout());
        findViewById(R.id.writeOffText).setOnClickListener(v -> writeOff());

        // Read once when the views are set up, so later changes to the stored user show only
        // through the label updates made here.
        UserInfo userInfo = LocalData.get().getUserInfo();
        Glide.with(this).asBitmap().load(userInfo.getPortrait())
                .apply(new RequestOptions().placeholder(R.drawable.head_ico).circleCrop()).into(avatarImage);
        // A null or empty nickname shows the placeholder text instead of a blank row.
        nicknameText.setText(StringUtils.defaultIfEmpty(userInfo.getNickname(), "暂无"));
    }

    private void editNickname() {
        // Prefills the dialog with the current nickname, or with an empty field when there is
        // none.
        String nickname = StringUtils.defaultIfEmpty(LocalData.get().getUserInfo().getNickname(), "");
        new InputDialog(activity, nickname, (dialog, sure, text) -> {
            if (!sure) {
                return;
            }
            // Returns without dismissing, so the dialog stays open and the user can correct an
            // empty entry.
            if (StringUtils.isEmpty(text)) {
                showToast("昵称不能为空");
                return;
            }
            // The dialog closes before the request is sent, so the dialog gives no feedback on a
            // failed save.
            dialog.dismiss();
            saveNickname(text);
        }).setTitle("修改昵称").show();
    }

    /**
     * The server keeps the profile; REFRESH_USER_INFO makes the account tab read it back and store
     * it.
     */
    private void saveNickname(String nickname) {
        // The portrait is sent back unchanged because the body carries both profile fields.
        UserInfoBody body = new UserInfoBody(nickname, LocalData.get().getUserInfo().getPortrait());
        ObservableDecorator.decorate(RequestClient.getInstance().createFolk(body)).subscribe(new ApiSubcriber<StringResult>() {
            @Override
            public void onResult(StringResult result) {
                // The label changes only after the server accepts the save; the locally stored
                // user is not updated here.
                nicknameText.setText(nickname);
                showToast("保存成功");
                sendEvent(MessageEvent.REFRESH_USER_INFO);
            }
        });
    }

    private void logout() {
        new PromptDialog(activity, "确定退出登录？", (dialog, confirm) -> {
            dialog.dismiss();
            // The dialog closes on either answer; only a confirmation signs out.
            if (confirm) {
                signOut();
            }
        }).show();
    }

    private void writeOff() {
        new PromptDialog(activity, "注销后账号和会员权益将被清除，确定注销？", (dialog, confirm) -> {
            dialog.dismiss();
            if (confirm) {
                ObservableDecorator.decorate(RequestClient.getInstance().writeOff()).subscribe(new ApiSubcriber<BooleanResult>() {
                    @Override
                    public void onResult(BooleanResult result) {
                        // A false or null data value leaves the user signed in with no message.
                        if (Boolean.TRUE.equals(result.data)) {
                            signOut();
                        }
                    }
                });
            }
        }).show();
    }

    private void signOut() {
        // The stored user is cleared before EXIT_APP is sent, so any handler of that event already
        // sees no user.
        LocalData.get().setUserInfo(null);
        sendEvent(MessageEvent.EXIT_APP);
        finish();
    }
}
