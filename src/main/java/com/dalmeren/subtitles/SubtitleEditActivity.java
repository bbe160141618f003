/*
 * Edits the timed subtitles of a video or audio track passed in as an AV extra, and returns the
 * changed AV to the caller. Subtitles are split into an active list for the current language and
 * an inactive list for the other, and only the active list is shown and edited. A MediaPlayer
 * plays the media while a Handler polls its position every 100 ms to move the SeekBar and the
 * TextEditView. A user drag on either control pauses playback and moves the other. Word clicks
 * from the TextEditView, lyric events and edit results all change the active list, then push it
 * back to the view.
 */
package com.dalmeren.subtitles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.EditorDataLoader;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.component.textedit.TextEditListener;
import com.dalmeren.component.textedit.TextEditView;
import com.dalmeren.data.AppData;
import com.dalmeren.data.MessageEvent;
import com.dalmeren.music.SearchSongActivity;
import com.dalmeren.music.entity.LyricLine;
import com.dalmeren.subtitles.adapter.StyleAdapter2;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.entity.SubLetter;
import com.dalmeren.subtitles.entity.Subtitle;
import com.dalmeren.subtitles.subviews.TextEditDialog;
import com.dalmeren.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * durationMs stays 0 until onPlayerPrepared runs, and several handlers clamp times against it, so
 * their results depend on whether the player is ready yet.
 */
public class SubtitleEditActivity extends BaseActivity {
    TextEditView textEditView;
    SeekBar seekBar;
    ImageView controlImage;
    private MediaPlayer mediaPlayer;
    private AV av;
    /**
     * When true, activeSubtitles holds the subtitles whose isforeign() is true; when false, it
     * holds the others.
     */
    private boolean foreignMode;
    /**
     * Index into activeSubtitles of the last clicked word; -1 until a word is clicked.
     */
    private int selectedIndex = -1;
    /**
     * Holds either one color or two colors joined by a comma; two parts are applied as a gradient
     * in mode 2.
     */
    private String selectedColor = "#FEE231";
    GridView gridView;
    private long durationMs = 0;// 媒体总时长，单位是毫秒
    /**
     * The list the TextEditView shows and all edit actions change; reloadSubtitles fills it from
     * av.
     */
    private List<Subtitle> activeSubtitles = new ArrayList<>();
    /**
     * Subtitles of the other language, held aside so they can be merged back into av on language
     * switch or "next".
     */
    private List<Subtitle> inactiveSubtitles = new ArrayList<>();

    @Override
    protected void initViews() {
        setTitleBar("字幕编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubtitleEditActivity.this.onBackPressed();
            }
        }).setRightText("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inactive subtitles are appended so the returned av carries both languages,
                // active ones first.
                SubtitleEditActivity.this.activeSubtitles.addAll(inactiveSubtitles);
                av.setSubtitles(activeSubtitles);
                Intent intent = new Intent();
                intent.putExtra("av", av);
                SubtitleEditActivity.this.setResult(Activity.RESULT_OK, intent);
                SubtitleEditActivity.this.finish();
            }
        }).setRightImage2(R.drawable.ico_lang_nor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right icon reflects the new mode before the lists are rebuilt for it.
                foreignMode = !foreignMode;
                if (foreignMode) {
                    titleBuilder.setRightImage2(R.drawable.ico_lang_pre);
                } else {
                    titleBuilder.setRightImage2(R.drawable.ico_lang_nor);
                }
                // Switching language stores both current lists back into av, then rebuilds both
                // lists from it, so edits made in either language are kept.
                List<Subtitle> allSubtitles = new ArrayList<>(activeSubtitles);
                allSubtitles.addAll(inactiveSubtitles);
                av.setSubtitles(allSubtitles);
                reloadSubtitles();
                textEditView.setTextWords(activeSubtitles);
            }

        });
        controlImage = findViewById(R.id.controllImage);
        this.seekBar = findViewById(R.id.seekBar);
        this.textEditView = findViewById(R.id.textEditView);
        this.gridView = findViewById(R.id.gridView);
        // getSubtitles is called on this value just below without a null check, so the activity
        // must be started with an "av" extra, as launch does.
        av = (AV) getIntent().getSerializableExtra("av");
        findViewById(R.id.searchBtn).setOnClickListener((v)->{
            openSongSearch(v);
        });
        if (av.getSubtitles() != null) {
            reloadSubtitles();
            // Text effect 22 shows the second right-hand title text; any other value hides it.
            if (av.getTextEffect()== 22){
                titleBuilder.getRightText2().setVisibility(View.VISIBLE);
            }else {
                titleBuilder.getRightText2().setVisibility(View.GONE);
            }
        }

        // prepareAsync returns at once; the duration, seek bar range and word timeline are set
        // later in onPlayerPrepared.
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this.getMediaPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener((mp) -> {
            onPlayerPrepared(mp);
        });
        mediaPlayer.setOnCompletionListener((player) -> {
            onPlayerCompleted(player);
        });

        textEditView.setListener(new TextEditListener() {

            @Override
            public void onProgressChanged(float progress) {
                if (isPlaying()) {
                    pausePlayback();
                }
                // progress is a fraction of the duration; for example, 0.25 of 200000 ms sets the
                // bar to 50000. This is a programmatic change, so the seek bar listener sees
                // fromUser false and does not seek the player.
                seekBar.setProgress((int) (progress * durationMs));
            }

            @Override
            public void onWordMoved(boolean isMoveStart, float offset, int index, Subtitle subtitle) {
                // The list is re-sorted and clamped only when isMoveStart is true.
                if (isMoveStart) {
                    sortAndClampSubtitles();
                }
            }

            @Override
            public void onWordClicked(int mode, int index, Subtitle subtitle) {
                selectedIndex = index;
                if (isPlaying()) {
                    pausePlayback();
                }
                // Mode 3 inserts a new subtitle at the clicked start time. Any existing subtitle
                // too close to that start aborts the whole click with a toast. Otherwise the end
                // becomes the start of the next later subtitle, or the media end. For example,
                // with starts 1000, 5000 and 9000 and a new start at 3000, the end is 5000.
                if (mode == 3) {
                    long start = subtitle.getStartTimeMs();
                    long end = durationMs;
                    for (int i = 0; i < activeSubtitles.size(); i++) {
                        Subtitle s = activeSubtitles.get(i);
                        if (s.isTooClose(start)) {
                            showToast("距离现有字幕太近了");
                            return;
                        } else if (i < activeSubtitles.size() - 1) {
                            if (start > activeSubtitles.get(i).getStartTimeMs()
                                    && start < activeSubtitles.get(i + 1).getStartTimeMs()) {
                                end = activeSubtitles.get(i + 1).getStartTimeMs();
                            }
                        }
                    }
                    // The dialog works in seconds; addSubtitle converts its result back to
                    // milliseconds.
                    TextEditDialog.newInstance(subtitle.getText(), start / 1000.f, end / 1000.f)
                            .setOnTextConfirmListener((text, st, et) -> addSubtitle(text, st, et))
                            .show(getSupportFragmentManager());
                } else if (mode == 2) {
                    // Mode 2 paints the selected subtitle with selectedColor. For example, "#A,#B"
                    // splits into two parts and becomes a gradient, while a single value clears
                    // the gradient.
                    Subtitle item = activeSubtitles.get(selectedIndex);
                    String[] es = selectedColor.split(",");
                    if (es.length == 2) {
                        item.setGradient(true);
                        item.setGradientColors(es);
                    } else {
                        item.setColor(selectedColor);
                        item.setGradient(false);
                    }
                    item.setWordEdit(false);
                    item.setSelect(true);
                    textEditView.replaceWords(activeSubtitles);
                } else if (mode == 1) {
                    // Mode 1 opens the full editor; its result comes back through onActivityResult
                    // under request code 0x1002.
                    TextEditActivity2.startForResult(SubtitleEditActivity.this, subtitle, 0x1002);
                } else if (mode == 4) {
                    new PromptDialog(SubtitleEditActivity.this, "确定合并吗？", (dialog, isPositive) -> {
                        onMergeConfirmed(dialog, isPositive);
                    }).show();
                } else if (mode == 5) {
                    new PromptDialog(SubtitleEditActivity.this, "确定删除吗？", (dialog, isPositive) -> {
                        onDeleteConfirmed(dialog, isPositive);
                    }).show();
                }
            }

            // The karaoke settings are copied from the first active subtitle so the new line
            // matches the others. Sorting and clamping afterwards keep the list in start order and
            // stop the new end from running past the next start.
            private void addSubtitle(String text, float st, float et) {
                Subtitle subtitle = new Subtitle();
                subtitle.setText(text);
                subtitle.setStartTimeMs((long) (st * 1000));
                subtitle.setEndTimeMs((long) (et * 1000));
                if (!activeSubtitles.isEmpty()) {
                    subtitle.setKaraoke(activeSubtitles.get(0).isKaraoke());
                    subtitle.setKaraokeColors(activeSubtitles.get(0).getKaraokeColors());
                }
                subtitle.setEmojiColor("#FF4950");
                activeSubtitles.add(subtitle);
                sortAndClampSubtitles();
                textEditView.replaceWords(activeSubtitles);
            }

            // Merges the selected subtitle into the one before it, so index 0 is ignored. The
            // earlier one takes the later end time, joins the texts with a newline and
            // concatenates the letters. It stays word-edited only if both were. It keeps render
            // mode 3 only if both had it, otherwise it gets 0. The selection then moves to the
            // merged item; for example, merging index 2 leaves index 1 selected.
            private void onMergeConfirmed(Dialog dialog, boolean isPositive) {
                dialog.dismiss();
                if (isPositive && selectedIndex > 0) {
                    Subtitle belowSubtitle = activeSubtitles.get(selectedIndex - 1);
                    Subtitle mergeSubtitle = activeSubtitles.get(selectedIndex);
                    belowSubtitle.setEndTimeMs(mergeSubtitle.getEndTimeMs());
                    belowSubtitle.setText(belowSubtitle.getText() + "\n" + mergeSubtitle.getText());
                    ArrayList<SubLetter> subLetters = new ArrayList<>();
                    subLetters.addAll(belowSubtitle.getSubLetters());
                    subLetters.addAll(mergeSubtitle.getSubLetters());
                    belowSubtitle.setSubLetters(subLetters);
                    if (belowSubtitle.isWordEdit() && mergeSubtitle.isWordEdit()) {
                        belowSubtitle.setWordEdit(true);
                    } else {
                        belowSubtitle.setWordEdit(false);
                    }
                    if (belowSubtitle.getRenderMode() != 3 || mergeSubtitle.getRenderMode() != 3) {
                        belowSubtitle.setRenderMode(0);
                    }
                    activeSubtitles.remove(selectedIndex);
                    selectedIndex = selectedIndex - 1;
                    textEditView.replaceWords(activeSubtitles);
                }
            }

            // After removal the selection resets to the first subtitle.
            private void onDeleteConfirmed(Dialog dialog, boolean isPositive) {
                dialog.dismiss();
                if (isPositive) {
                    activeSubtitles.remove(selectedIndex);
                    selectedIndex = 0;
                    textEditView.replaceWords(activeSubtitles);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player, which avoids feedback from the handler's own
                // setProgress calls. Bar units are milliseconds, while the text view takes
                // seconds.
                if (fromUser) {
                    if (isPlaying()) {
                        pausePlayback();
                    }
                    mediaPlayer.seekTo(progress);
                    textEditView.setMusicProgress(progress / 1000.f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        controlImage.setOnClickListener((v)->{
            togglePlayback(v);
        });

        // The grid shows colorPresets first, then textColors without its first entry. For example,
        // 3 presets and 10 text colors give 12 items.
        new EditorDataLoader().loadAllIfNeeded();
        List<SettingItem> items = new ArrayList<>();
        items.addAll(AppData.textColors);
        if (!items.isEmpty())
            items.remove(0);
        items.addAll(0, AppData.colorPresets);
        StyleAdapter2 adapter = new StyleAdapter2(activity, items);
        adapter.setColorMode(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectPosition(position);
                // The stored value only takes effect on the next mode 2 word click.
                selectedColor = adapter.getStyle(position).getValue();
            }
        });
    }

    /**
     * Replaces only the active list with lyric lines, timed relative to the first line. Each line
     * ends at the next line's start, capped at the duration, and lines starting at or past the
     * duration are dropped. For example, with lines at 10000, 13000 and 17000 and a duration of
     * 5000, the result is 0–3000 and 3000–5000, and the third line is dropped. If the player is
     * not yet prepared, durationMs is 0, so every line is dropped and the list ends up empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getCode() == MessageEvent.SELECT_LRC) {
            Bundle data = event.getData();
            if (data == null) {
                return;
            }
            ArrayList<LyricLine> lrcs = (ArrayList<LyricLine>) data.getSerializable("lrc");
            if (lrcs == null || lrcs.isEmpty()) {
                return;
            }
            activeSubtitles.clear();
            long firstTime = lrcs.get(0).timeMs;
            for (int i = 0; i < lrcs.size(); i++) {
                LyricLine lyricLine = lrcs.get(i);
                Subtitle subtitle = new Subtitle();
                subtitle.setText(lyricLine.content);
                long diff = lyricLine.timeMs - firstTime;
                if (diff < durationMs) {
                    subtitle.setStartTimeMs(diff);
                    if (i < lrcs.size() - 1) {
                        subtitle.setEndTimeMs(Math.min(lrcs.get(i + 1).timeMs - firstTime, durationMs));
                    } else {
                        subtitle.setEndTimeMs(durationMs);
                    }
                    activeSubtitles.add(subtitle);
                }
            }
            textEditView.setTextWords(activeSubtitles);
        }
    }


    @Override
    public void onBackPressed() {
        // Marks the result as cancelled so the caller keeps its original av.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitle_edit);
    }

    /**
     * Pending poll messages are removed so the handler stops reading the position of the released
     * player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * With apply_all, every active subtitle takes the returned style and render mode 0, but only
     * the one with the same id takes its text and times. Otherwise only the selected subtitle is
     * overwritten. It gets render mode 3 when word-edited, and receives copies of the non-null
     * letters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0x1002 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean hasEdit = data.getBooleanExtra("has_edit", false);
                Subtitle subtitle = (Subtitle) data.getSerializableExtra("subtitle");
                boolean isApplyForEachWord = data.getBooleanExtra("apply_all", false);
                if (hasEdit) {
                    if (isApplyForEachWord) {
                        for (Subtitle item : activeSubtitles) {
                            //全部设置
                            if (subtitle.getId().equals(item.getId())) {
                                item.setText(subtitle.getText());
                                item.setStartTimeMs(subtitle.getStartTimeMs());
                                item.setEndTimeMs(subtitle.getEndTimeMs());
                            }
                            item.setColor(subtitle.getColor());
                            item.setSize(subtitle.getSize());
                            item.setBorderColor(subtitle.getBorderColor());
                            item.setBorderWidth(subtitle.getBorderWidth());
                            item.setShadowRadius(subtitle.getShadowRadius());
                            item.setShadowOffsetX(subtitle.getShadowOffsetX());
                            item.setShadowOffsetY(subtitle.getShadowOffsetY());
                            item.setShadowColor(subtitle.getShadowColor());
                            item.setGradient(subtitle.isGradient());
                            item.setGradientColors(subtitle.getGradientColors());
                            item.setTypeface(subtitle.getTypeface());
                            item.setWordEdit(subtitle.isWordEdit());
                            item.setRenderMode(0);
                        }
                    } else {
                        activeSubtitles.get(selectedIndex).setText(subtitle.getText());
                        activeSubtitles.get(selectedIndex).setColor(subtitle.getColor());
                        activeSubtitles.get(selectedIndex).setSize(subtitle.getSize());
                        activeSubtitles.get(selectedIndex).setBorderColor(subtitle.getBorderColor());
                        activeSubtitles.get(selectedIndex).setBorderWidth(subtitle.getBorderWidth());
                        activeSubtitles.get(selectedIndex).setShadowRadius(subtitle.getShadowRadius());
                        activeSubtitles.get(selectedIndex).setShadowOffsetX(subtitle.getShadowOffsetX());
                        activeSubtitles.get(selectedIndex).setShadowOffsetY(subtitle.getShadowOffsetY());
                        activeSubtitles.get(selectedIndex).setShadowColor(subtitle.getShadowColor());
                        activeSubtitles.get(selectedIndex).setGradient(subtitle.isGradient());
                        activeSubtitles.get(selectedIndex).setGradientColors(subtitle.getGradientColors());
                        activeSubtitles.get(selectedIndex).setTypeface(subtitle.getTypeface());
                        activeSubtitles.get(selectedIndex).setStartTimeMs(subtitle.getStartTimeMs());
                        activeSubtitles.get(selectedIndex).setEndTimeMs(subtitle.getEndTimeMs());
                        activeSubtitles.get(selectedIndex).setWordEdit(subtitle.isWordEdit());
                        if (subtitle.isWordEdit()) {
                            activeSubtitles.get(selectedIndex).setRenderMode(3);
                        } else {
                            activeSubtitles.get(selectedIndex).setRenderMode(0);
                        }
                        List<SubLetter> letters = subtitle.getSubLetters();
                        ArrayList<SubLetter> ls = new ArrayList<>();
                        if (letters != null) {
                            for (SubLetter s : letters) {
                                if (s != null) {
                                    ls.add(s.copy());
                                }
                            }
                        }
                        activeSubtitles.get(selectedIndex).setSubLetters(ls);
                    }
                    textEditView.replaceWords(activeSubtitles);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused on leaving the screen, which also stops the progress polling.
        if (isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * Stops polling and resets the play icon once the media ends on its own.
     */
    private void onPlayerCompleted(MediaPlayer player) {
        progressHandler.removeCallbacksAndMessages(null);
        controlImage.setImageResource(R.drawable.edit_off_ico);
    }

    /**
     * Sorts by start time, then limits each end to the next start and the last end to the
     * duration. For example, [0–4000, 3000–6000] with a duration of 5000 becomes [0–3000,
     * 3000–5000].
     */
    private void sortAndClampSubtitles() {
        Collections.sort(activeSubtitles, new Comparator<Subtitle>() {

            @Override
            public int compare(Subtitle s1, Subtitle s2) {
                return (int) (s1.getStartTimeMs() - s2.getStartTimeMs());
            }
        });
        for (int i = 0; i < activeSubtitles.size(); i++) {
            if (i < activeSubtitles.size() - 1) {
                activeSubtitles.get(i).setEndTimeMs(Math.min(activeSubtitles.get(i).getEndTimeMs(), activeSubtitles.get(i + 1).getStartTimeMs()));
            } else {
                activeSubtitles.get(i).setEndTimeMs(Math.min(activeSubtitles.get(i).getEndTimeMs(), durationMs));
            }
        }
    }

    /**
     * The video path is used when present; otherwise the audio path is used.
     */
    private String getMediaPath() {
        String mediaPath;
        if (!TextUtils.isEmpty(av.getVideoPath())) {
            mediaPath = av.getVideoPath();
        } else {
            mediaPath = av.getAudioPath();
        }
        return mediaPath;
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in some player states; that case counts
     * as not playing, so callers skip pausing.
     */
    private boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Removing the pending messages ends the poll chain that handleMessage keeps re-posting.
     */
    private void pausePlayback() {
        mediaPlayer.pause();
        progressHandler.removeCallbacksAndMessages(null);
        controlImage.setImageResource(R.drawable.edit_off_ico);
    }

    /**
     * Pending messages are cleared before scheduling so repeated starts keep a single 100 ms poll
     * chain.
     */
    private void startPlayback() {
        mediaPlayer.start();
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler.sendEmptyMessageDelayed(1, 100);
        controlImage.setImageResource(R.drawable.edit_on_ico);
    }

    /**
     * Splits av's subtitles by whether isforeign() matches foreignMode. The lists hold the same
     * Subtitle objects as av, so edits to them change av's entries too.
     */
    private void reloadSubtitles() {
        if (av != null && av.getSubtitles() != null) {
            activeSubtitles.clear();
            inactiveSubtitles.clear();
            for (Subtitle sub : av.getSubtitles()) {
                if (foreignMode) {
                    if (sub.isforeign()) {
                        activeSubtitles.add(sub);
                    } else {
                        inactiveSubtitles.add(sub);
                    }
                } else {
                    if (!sub.isforeign()) {
                        activeSubtitles.add(sub);
                    } else {
                        inactiveSubtitles.add(sub);
                    }
                }
            }
        }
    }

    /**
     * Message 1 copies the player position to the text view in seconds and to the seek bar in
     * milliseconds, then re-posts itself every 100 ms until its messages are removed.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                int currentPosition = mediaPlayer.getCurrentPosition();
                textEditView.setMusicProgress(currentPosition / 1000.f);
                seekBar.setProgress(currentPosition);
                progressHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    };

    private void togglePlayback(View v) {
        if (isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    /**
     * Starts the editor for a result; on RESULT_OK the returned intent carries the edited AV under
     * "av".
     */
    public static void launch(Activity context, AV av, int requestCode) {
        Intent intent = new Intent(context, SubtitleEditActivity.class);
        intent.putExtra("av", av);
        context.startActivityForResult(intent, requestCode);
    }

    private void openSongSearch(View v) {
        // Passes the same media path the player uses, together with the current av.
        SearchSongActivity.start(this, getMediaPath(), av);
    }

    /**
     * Sets the duration the clamping logic needs and gives the view its timeline length. The seek
     * bar max is in milliseconds so its progress matches the player position directly.
     */
    private void onPlayerPrepared(MediaPlayer mp) {
        durationMs = mediaPlayer.getDuration();
        textEditView.setTotalDuration(durationMs / 1000.f);
        textEditView.setTextWords(activeSubtitles);
        seekBar.setMax((int) durationMs);
    }
}
