/*
 * Attaches a TextWatcher that saves the text and cursor position before each edit. It then checks
 * the newly inserted characters, starting at the saved cursor, with isValidChar. If any character
 * is rejected, it shows a toast and restores the saved text. The ignoreChange flag makes the
 * watcher skip the edit that its own setText causes.
 */
package com.dalmeren.util;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

public class EditTextUtils {
    public static void addEmojiFilter(final EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            private String previousText;
            // selectionEnd is the cursor before the edit, which is taken as the point where the
            // new characters start.
            private boolean ignoreChange; /** 当前光标的位置 */ private int selectionEnd;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Skips saving during the restore, so the text from before the rejected input
                // stays saved.
                if (!ignoreChange){
                    selectionEnd = editText.getSelectionEnd();
                    previousText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The first change after a restore is the one caused by setText; clearing the flag
                // here re-enables checking for the next edit.
                if (ignoreChange){
                    ignoreChange = false;
                    return;
                }
                if(count>=1){ // 有新输入的字符时检查
                    checkEmoji(s,count);
                }
            }
            /** * 当前位置字符是否emoji表情符号 * @param s 检测对象 * @param count 需要检查的字符长度 */
            private void checkEmoji(CharSequence s, int count) {
                if (TextUtils.isEmpty(s)){
                    return;
                }
                // Checks the slice [selectionEnd, selectionEnd+count); the length tests prevent an
                // out-of-range subSequence. For example, with text "ab", cursor 2 and "c" typed,
                // count is 1 and "c" is checked.
                if(s.length()>=selectionEnd&&s.length()>=(count+selectionEnd)
                        &&containsIllegalChar(s.subSequence(selectionEnd,count+selectionEnd).toString())
                        ){ // 输入的表情不合法
                    ignoreChange = true; // 需要忽略接下来文字变化
                    Toast.makeText(editText.getContext(),"不支持输入Emoji表情符号",Toast.LENGTH_LONG).show();;
                    editText.setText(previousText); // 将EditText中的文本换成未改变前的文本
                    Editable editable = editText.getText();
                    // After the restore the cursor goes to the end of the text, not to its earlier
                    // position.
                    if(editable instanceof Spannable){
                        //防止setText() 后，光标跑到首位
                        Selection.setSelection((Spannable)editable,editable.length());
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /** 检测是否含有非法字符（如emoji表情） */
    public static boolean containsIllegalChar(String source) {
        // Returns true at the first character that isValidChar rejects.
        for (int pos = 0; pos < source.length(); pos ++) {
            if(!isValidChar(source.charAt(pos))){
                return true;
            }
        }
        return false;
    }


    /**
     * 当且仅当字符c的Unicode 编码在以下范围之内返回true
     *
     * @param c 字符
     */
    public static boolean isValidChar(char c) {
        // Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. Surrogate code units
        // 0xD800–0xDFFF fail, so emoji outside the Basic Multilingual Plane, which arrive as
        // surrogate pairs, are rejected.
        return (c == 0x0000)
                || (c == 0x0009)
                || (c == 0x000A)
                || (c == 0x000D)
                || ((c >= 0x0020) && (c <= 0xD7FF))
                || ((c >= 0xE000) && (c <= 0xFFFD))
                || ((c >= 0x10000) && (c <= 0x10FFFF));
    }
}
