/*
 * Edits the watermark settings for exported works and saves them through LocalData. onCreate loads
 * the saved LogoElement or a new default. initViews copies it into the switch, radio groups and
 * text field, then attaches listeners. Each listener writes straight back into logoElement and
 * calls refreshViews. refreshViews rebuilds the image strip and the preview from that object
 * alone, so the object is the single source of truth. Nothing is persisted until save.
 */
package com.dalmeren.logo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.common.MediaSelector;
import com.dalmeren.data.LocalData;
import com.dalmeren.logo.model.LogoElement;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.BitmapUtils;
import com.dalmeren.util.DisplayUtils;
import com.dalmeren.util.FileUtils;
import com.valnero.animation.data.LogoInfo;

/**
 * 作品logo设置：是否添加、默认/文字/图片logo、位置，保存后导出作品时使用
 */
public class LogoSettingsActivity extends BaseActivity {

    /**
     * The only state the screen edits; views mirror it and never hold values of their own.
     */
    private LogoElement logoElement;

    private CompoundButton openSwitch;
    private RadioGroup typeGroup;
    private RadioGroup positionGroup;
    private EditText logoTextEdit;
    private View imageLayout;
    private LinearLayout imageListLayout;
    private ImageView previewImage;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LogoSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoElement = LocalData.get().getLogoSetting();
        // No saved setting yet gives the LogoElement defaults: off, default logo, no images,
        // right-bottom position.
        if (logoElement == null) {
            logoElement = new LogoElement();
        }
        setContentView(R.layout.activity_logo_settings);
    }

    @Override
    protected void initViews() {
        setTitleBar("作品水印", true).setRightText("保存", v -> save());
        openSwitch = findViewById(R.id.openSwitch);
        typeGroup = findViewById(R.id.typeGroup);
        positionGroup = findViewById(R.id.positionGroup);
        logoTextEdit = findViewById(R.id.logoTextEdit);
        imageLayout = findViewById(R.id.imageLayout);
        imageListLayout = findViewById(R.id.imageListLayout);
        previewImage = findViewById(R.id.previewImage);

        openSwitch.setChecked(logoElement.isOpen());
        // cust false always shows the default radio whatever textType holds; cust with textType
        // gives text, cust without it gives image.
        typeGroup.check(!logoElement.isCust() ? R.id.defaultRadio : logoElement.isTextType() ? R.id.textRadio : R.id.imageRadio);
        // Any position value positionToId does not know shows as right-bottom.
        positionGroup.check(positionToId(logoElement.getPosition()));
        // Initial values are set before the listeners are attached, so these calls do not write
        // back into logoElement or trigger refreshViews.
        logoTextEdit.setText(logoElement.getText());

        openSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            logoElement.setOpen(isChecked);
            refreshViews();
        });
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Both flags come from one checked id: default clears cust, text sets both, image sets
            // cust and clears textType.
            logoElement.setCust(checkedId != R.id.defaultRadio);
            logoElement.setTextType(checkedId == R.id.textRadio);
            refreshViews();
        });
        positionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            logoElement.setPosition(idToPosition(checkedId));
            refreshViews();
        });
        logoTextEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored trimmed, so input of only spaces becomes empty and the preview falls back
                // to the default logo.
                logoElement.setText(s.toString().trim());
                refreshViews();
            }
        });
        // MediaSelector hands the picked image path to addImage.
        findViewById(R.id.addImageText).setOnClickListener(v -> new MediaSelector(this).selectImage(this::addImage));
        // One refresh after wiring so visibility, thumbnails and preview match the loaded
        // settings.
        refreshViews();
    }

    /**
     * 导入的图片复制到资源目录，原图删除后logo仍可用；新图即为选中的logo
     */
    private void addImage(String path) {
        // The name is "logo_" plus the current millis plus the source extension, so each import
        // gets a new file.
        String dest = FileManager.get().getResource("logo_" + System.currentTimeMillis() + "." + FileUtils.getFileExtension(path));
        // On a failed copy the list and selection stay as they were.
        if (FileUtils.copyFile(path, dest)) {
            logoElement.getImgs().add(dest);
            // The index of the image just appended, so the new image becomes the selected one.
            logoElement.setIndex(logoElement.getImgs().size() - 1);
            refreshViews();
        }
    }

    private void refreshViews() {
        boolean cust = logoElement.isCust();
        // The text field shows only for a custom text logo and the image area only for a custom
        // image logo; the default logo shows neither.
        logoTextEdit.setVisibility(cust && logoElement.isTextType() ? View.VISIBLE : View.GONE);
        imageLayout.setVisibility(cust && !logoElement.isTextType() ? View.VISIBLE : View.GONE);

        // The strip is rebuilt from imgs on every refresh, including each text change, so
        // thumbnails always match the list.
        imageListLayout.removeAllViews();
        // Thumbnails are 56dp squares, and the same pixel size bounds the decode.
        int size = DisplayUtils.dpToPx(this, 56);
        for (int i = 0; i < logoElement.getImgs().size(); i++) {
            // Copied into a final local so the click lambda keeps this thumbnail's index.
            final int index = i;
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageBitmap(BitmapUtils.decodeFile(logoElement.getImgs().get(i), size, size));
            // 选中的图片加边框
            imageView.setBackgroundResource(i == logoElement.getIndex() ? R.drawable.logo_image_selected : 0);
            // The padding leaves a strip of background visible, which is where the selected border
            // shows.
            imageView.setPadding(4, 4, 4, 4);
            imageView.setOnClickListener(v -> {
                logoElement.setIndex(index);
                refreshViews();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DisplayUtils.dpToPx(this, 8);
            imageListLayout.addView(imageView, params);
        }

        // The preview is hidden when the watermark is off, but its bitmap and gravity are still
        // updated.
        previewImage.setVisibility(logoElement.isOpen() ? View.VISIBLE : View.GONE);
        previewImage.setImageBitmap(createLogoBitmap());
        // Assumes previewImage sits in a FrameLayout, so gravity places it in the chosen corner.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewImage.getLayoutParams();
        params.gravity = positionToGravity(logoElement.getPosition());
        previewImage.setLayoutParams(params);
    }

    /**
     * 与导出时相同的取图规则：未自定义、文字为空或图片无效时用默认logo
     */
    private Bitmap createLogoBitmap() {
        if (logoElement.isCust()) {
            if (logoElement.isTextType()) {
                String text = logoElement.getText();
                if (!TextUtils.isEmpty(text)) {
                    // Width grows with text length, e.g. "Hi" gives 2*40+40 = 120 px by 120 px,
                    // drawn at 16sp converted to pixels.
                    return BitmapUtils.createTextBitmap(text.length() * 40 + 40, 120, DisplayUtils.spToPx(this, 16), text);
                }
            } else if (logoElement.getIndex() >= 0 && logoElement.getIndex() < logoElement.getImgs().size()) {
                // Decoded within 135 by 135 px.
                return BitmapUtils.decodeFile(logoElement.getImgs().get(logoElement.getIndex()), 135, 135);
            }
        }
        return BitmapUtils.decodeResource(this, DalmerenUI.getDefaultLogoResId());
    }

    private void save() {
        // Edits live only in logoElement until this call; closing the screen any other way leaves
        // the stored setting as it was.
        LocalData.get().saveLogoSetting(logoElement);
        showToast("已保存");
        finish();
    }

    /**
     * Unknown positions map to the right-bottom radio, matching the default branches of
     * idToPosition and positionToGravity.
     */
    private static int positionToId(int position) {
        switch (position) {
            case LogoInfo.INIT_POS_LEFT_TOP:
                return R.id.leftTopRadio;
            case LogoInfo.INIT_POS_RIGHT_TOP:
                return R.id.rightTopRadio;
            case LogoInfo.INIT_POS_LEFT_BOTTOM:
                return R.id.leftBottomRadio;
            default:
                return R.id.rightBottomRadio;
        }
    }

    /**
     * Any other id, including -1 when the group has no check, becomes right-bottom.
     */
    private static int idToPosition(int id) {
        if (id == R.id.leftTopRadio) {
            return LogoInfo.INIT_POS_LEFT_TOP;
        } else if (id == R.id.rightTopRadio) {
            return LogoInfo.INIT_POS_RIGHT_TOP;
        } else if (id == R.id.leftBottomRadio) {
            return LogoInfo.INIT_POS_LEFT_BOTTOM;
        }
        return LogoInfo.INIT_POS_RIGHT_BOTTOM;
    }

    /**
     * Turns a stored position into FrameLayout gravity for the preview; unknown values go to
     * right-bottom.
     */
    private static int positionToGravity(int position) {
        switch (position) {
            case LogoInfo.INIT_POS_LEFT_TOP:
                return Gravity.LEFT | Gravity.TOP;
            case LogoInfo.INIT_POS_RIGHT_TOP:
                return Gravity.RIGHT | Gravity.TOP;
            case LogoInfo.INIT_POS_LEFT_BOTTOM:
                return Gravity.LEFT | Gravity.BOTTOM;
            default:
                return Gravity.RIGHT | Gravity.BOTTOM;
        }
    }
}
