/*
 * Collects feedback text and an optional contact and posts them through RequestClient. onCreate
 * sets the layout, and initViews looks up the two fields and wires the submit button. submit
 * validates the text, shows a progress dialog and sends the request. A result thanks the user and
 * closes the page, and completion dismisses the dialog.
 */
package com.dorteto.shouhui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.request.ApiSubcriber;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.Result;
import com.dalmeren.util.StringUtils;
import com.dorteto.shouhui.entity.FeedbackBody;
import com.dorteto.shouhui.request.RequestClient;

/**
 * Sends the user's feedback text, with an optional contact, to the server.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText contentEdit;
    private EditText contactEdit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void initViews() {
        setTitleBar("意见反馈", true);
        contentEdit = findViewById(R.id.contentEdit);
        contactEdit = findViewById(R.id.contactEdit);
        findViewById(R.id.submitText).setOnClickListener(v -> submit());
    }

    /**
     * Blank text is refused before any request is made.
     */
    private void submit() {
        // Trimmed so that input made only of whitespace counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showToast("请输入反馈内容");
            return;
        }
        showProgressDialog("提交中");
        // The contact is trimmed too and may be empty; it is sent as it is.
        FeedbackBody body = new FeedbackBody(content, contactEdit.getText().toString().trim());
        ObservableDecorator.decorate(RequestClient.getInstance().submitFeedback(body)).subscribe(new ApiSubcriber<Result>() {
            // finish is called only from onResult.
            @Override
            public void onResult(Result result) {
                showToast("感谢您的反馈");
                finish();
            }

            @Override
            public void onCompleted() {
                dismissProgressDialog();
            }
        });
    }
}
