/*
 * Lets the user stack the chosen pictures into one tall picture. For each path in the intent, the
 * activity records the picture's pixel size and a kept band (top, bottom), which starts as the
 * full height. The list shows each picture scaled to the list width, with a two-line range bar
 * whose moves write back into offsets. A match button starts overlap recognition on an io worker,
 * and the result rewrites the bands of that picture and the next. The stitch action passes the
 * paths and a copy of the bands to BitmapMingler through ObservableDecorator, then shows the saved
 * path or a failure.
 */
package com.dalmeren.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.FileManager;
import com.dalmeren.picture.bitmap.BitmapUtils2;
import com.dalmeren.picture.bitmap.ImageSize;
import com.dalmeren.picture.stitch.BitmapMingler;
import com.dalmeren.picture.stitch.BitmapRecognizer;
import com.dalmeren.picture.view.PictureStitchRecyclerView;
import com.dalmeren.picture.view.RangeSeekBar;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 图片拼接：几张图片从上到下拼成一张长图；每张图片用上下两条线选出保留的部分(图片的像素行)，
 * 相邻两张图片可以自动识别重叠的地方，从那里接上
 */
public class PictureStitchActivity extends BaseActivity {

    private ArrayList<String> paths;
    /**
     * Pixel size of each picture, at the same index as paths and offsets. It converts between
     * picture rows and the rows of the scaled list item.
     */
    private final List<ImageSize> sizes = new ArrayList<>();
    /** 每张图片保留的部分：first上边，second下边 */
    private final List<Pair<Integer, Integer>> offsets = new ArrayList<>();
    private PictureStitchRecyclerView listView;
    private PictureStitchRecyclerView.EntryAdapter adapter;

    public static void start(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent(activity, PictureStitchActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_stitch);
    }

    @Override
    protected void initViews() {
        setTitleBar("图片拼接", true).setRightText("拼接", v -> stitch());
        paths = getIntent().getStringArrayListExtra("paths");
        for (String path : paths) {
            ImageSize size = BitmapUtils2.getImageSize(path);
            sizes.add(size);
            // The starting band keeps every row. For a 1080x1920 picture the pair is (0, 1920).
            offsets.add(new Pair<>(0, size.getHeight()));
        }
        listView = findViewById(R.id.pictureStitchList);
        // The adapter is built from the picture factory and the match factory. It is kept in a
        // field so match results can refresh the list.
        adapter = listView.createEntryAdapter(new PictureFactory(), new MatchFactory(), paths);
    }

    private static class PictureHolder extends PictureStitchRecyclerView.ItemHolder {
        final ImageView imageView;
        final RangeSeekBar rangeBar;

        PictureHolder(FrameLayout itemView, ImageView imageView, RangeSeekBar rangeBar) {
            super(itemView);
            this.imageView = imageView;
            this.rangeBar = rangeBar;
        }
    }

    /**
     * 图片按列表宽度缩放显示，上面盖一个范围条
     */
    private class PictureFactory extends PictureStitchRecyclerView.ItemFactory<PictureHolder> {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public PictureHolder createViewHolder(ViewGroup parent, int viewType) {
            FrameLayout frame = new FrameLayout(parent.getContext());
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            RangeSeekBar rangeBar = new RangeSeekBar(parent.getContext());
            rangeBar.setTopSliderEnable(true);
            rangeBar.setBottomSliderEnable(true);
            frame.addView(rangeBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PictureHolder(frame, imageView, rangeBar);
        }

        @Override
        public void bindViewHolder(PictureHolder holder, int position) {
            ImageSize size = sizes.get(position);
            // Scale from picture pixels to list pixels. A 1080-wide picture in a 720-wide list
            // gives 0.667, so a 1920-tall picture is shown 1280 tall.
            float scale = listView.getWidth() * 1f / size.getWidth();
            int height = Math.round(size.getHeight() * scale);
            holder.itemView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            Glide.with(holder.itemView).load(new File(paths.get(position))).into(holder.imageView);

            RangeSeekBar rangeBar = holder.rangeBar;
            // The holder may be reused for another position, so its old listener is cleared before
            // the new scope and range are set. Otherwise changes made while rebinding could reach
            // the previous position's entry in offsets.
            rangeBar.setOnSeekBarChangeListener(null);
            rangeBar.setScopeHeight(height);
            Pair<Integer, Integer> offset = offsets.get(position);
            // 放到布局之后，布局时范围条会把下边线放到底；监听在设好范围之后才设
            rangeBar.post(() -> {
                // The band is stored in picture rows and shown in view rows. At scale 0.667, (0,
                // 1920) becomes (0, 1280).
                rangeBar.setRange(Math.round(offset.first * scale), Math.round(offset.second * scale));
                rangeBar.setOnSeekBarChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                    @Override
                    public void onSliderTouchChanged(boolean topOrBottom, boolean isStartTouch) {
                    }

                    @Override
                    public void onTopPositionChanged(RangeSeekBar seekBar, int topLineY, boolean isFromUser) {
                        // The line's view row is divided by the scale captured at bind time to get
                        // a picture row. The bottom edge is carried over unchanged.
                        offsets.set(position, new Pair<>(Math.round(topLineY / scale), offsets.get(position).second));
                    }

                    @Override
                    public void onBottomPositionChanged(RangeSeekBar seekBar, int bottomLineY, boolean isFromUser) {
                        offsets.set(position, new Pair<>(offsets.get(position).first, Math.round(bottomLineY / scale)));
                    }
                });
            });
        }
    }

    /**
     * 两张图片之间的按钮：识别它们重叠的地方
     */
    private class MatchFactory extends PictureStitchRecyclerView.ItemFactory<PictureStitchRecyclerView.ItemHolder> {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public PictureStitchRecyclerView.ItemHolder createViewHolder(ViewGroup parent, int viewType) {
            Button button = new Button(parent.getContext());
            button.setText("识别重叠");
            return new PictureStitchRecyclerView.ItemHolder(button);
        }

        @Override
        public void bindViewHolder(PictureStitchRecyclerView.ItemHolder holder, int position) {
            // The position is the upper picture of the pair; match compares it with the picture at
            // position + 1.
            holder.itemView.setOnClickListener(v -> match(position));
        }
    }

    /**
     * 识别第index张和下一张图片的重叠区：第一张保留到重叠区中间，第二张从重叠区中间开始
     */
    private void match(int index) {
        showProgressDialog("识别中");
        // Both pictures are decoded at full size on the calling thread, before the task is
        // created.
        BitmapRecognizer.MatchTask task = new BitmapRecognizer().createTask(BitmapFactory.decodeFile(paths.get(index)),
                BitmapFactory.decodeFile(paths.get(index + 1)), new BitmapRecognizer.RecognizeCallback() {
                    @Override
                    public void onMatch(BitmapRecognizer.MatchResult result) {
                        dismissProgressDialog();
                        // The first picture keeps its top line and now ends at firstOffset. The
                        // second keeps its bottom line and now starts at secondOffset.
                        offsets.set(index, new Pair<>(offsets.get(index).first, result.firstOffset));
                        offsets.set(index + 1, new Pair<>(result.secondOffset, offsets.get(index + 1).second));
                        // Rebinding reapplies the changed bands to the range bars through the post
                        // in bindViewHolder.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure() {
                        dismissProgressDialog();
                        showToast("没有找到重叠的地方");
                    }
                });
        // The recognition task is run on an RxJava io scheduler worker, not on the thread that
        // called match.
        Schedulers.io().createWorker().schedule(task::run);
    }

    private void stitch() {
        showProgressDialog("拼接中");
        BitmapMingler mingler = new BitmapMingler();
        // The file name carries the current time in milliseconds, so each stitch writes a new
        // file.
        mingler.setOutputPath(FileManager.get().getOutVideoPath("stitch_" + System.currentTimeMillis() + ".png"));
        ObservableDecorator.decorate(Observable.<String>create(subscriber -> {
            // A copy of offsets is handed over, so range moves made during stitching do not alter
            // the list being read. A null return from mingle is reported as failure below.
            subscriber.onNext(mingler.mingle(paths, new ArrayList<>(offsets)));
            subscriber.onCompleted();
        })).subscribe(path -> {
            dismissProgressDialog();
            showToast(path != null ? "长图已保存：" + path : "拼接失败");
        }, error -> {
            dismissProgressDialog();
            showToast("拼接失败");
        });
    }
}
