/*
 * Asks the user to confirm deleting a recording. Confirm calls the listener's onConfirm and then
 * closes the dialog; cancel only closes it. The listener is called without a null check, so the
 * constructor must get a non-null one.
 */
package com.dalmeren.text.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.ui.R;

/*
 * 删除录音
 * */
public class DeleteRecordDialog extends BaseDialog {

    private DeleteConfirmListener listener;

    public DeleteRecordDialog(@NonNull Context context, DeleteConfirmListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_text_delete_record);
        setMargin(68);

        ((TextView) findViewById(R.id.text_dialog_cancel)).setOnClickListener(view -> onCancelClick(view));
        ((TextView) findViewById(R.id.text_dialog_confirm)).setOnClickListener(view -> onConfirmClick(view));
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(View v) {
        // The listener runs before dismiss, so its work starts while the dialog is still showing.
        listener.onConfirm();
        dismiss();
    }

    public interface DeleteConfirmListener {
        void onConfirm();
    }

}
