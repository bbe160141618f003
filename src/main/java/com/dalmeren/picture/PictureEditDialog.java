/*
 * A bottom dialog that offers two choices, stitch (item 0) and edit (item 1), plus a cancel
 * button. The constructor inflates the layout and wires every button, so callers can use the
 * getters to restyle the title and button text before showing it. Choosing an item dismisses the
 * dialog and then reports the item to the listener. Cancel only dismisses, so the listener hears
 * nothing.
 */
package com.dalmeren.picture;

import android.content.Context;
import android.widget.TextView;

import com.dalmeren.component.BottomDialog;
import com.dalmeren.ui.R;

/**
 * 图片处理选择对话框：拼图(0)或编辑(1)，标题和按钮文字可由调用者改写
 */
public class PictureEditDialog extends BottomDialog {

    /**
     * 选择回调，item为0(拼图按钮)或1(编辑按钮)
     */
    public interface OnChoiceListener {
        void onChoice(int item);
    }

    private TextView titleView;
    private TextView stitchButton;
    private TextView editButton;

    /**
     * 视图在构造时创建，show之前就可以改写文字
     */
    public PictureEditDialog(Context context, OnChoiceListener listener) {
        super(context);
        setContentView(R.layout.dialog_picture_edit);
        titleView = findViewById(R.id.pictureEditTitle);
        stitchButton = findViewById(R.id.pictureEditStitch);
        editButton = findViewById(R.id.pictureEditEdit);
        stitchButton.setOnClickListener(v -> choose(listener, 0));
        editButton.setOnClickListener(v -> choose(listener, 1));
        findViewById(R.id.pictureEditCancel).setOnClickListener(v -> dismiss());
    }

    /**
     * The dialog is dismissed before the callback runs, so anything the listener opens appears
     * with this dialog already closed.
     */
    private void choose(OnChoiceListener listener, int item) {
        dismiss();
        listener.onChoice(item);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getStitchButton() {
        return stitchButton;
    }

    public TextView getEditButton() {
        return editButton;
    }
}
