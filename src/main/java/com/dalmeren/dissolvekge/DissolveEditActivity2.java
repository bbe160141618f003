/*
 * Plays the videos of the passed DissolveData as tiles on a 720x1280 draw pad through
 * DissolvePlayer, either one after another or all at once, with an optional mask bitmap over each
 * tile, then renders the same layout to a file with DrawPadAllExecute2. The order panel and the
 * mask panel report back through code callbacks. A new order or play mode rebuilds the whole
 * preview in startPreview, while a new mask is applied to the running player directly. getColumns
 * and getRows drive both the preview and the export, so the two grids match. Slot-completion
 * callbacks either advance to the next clip or loop the finished one.
 */
package com.dalmeren.dissolvekge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.dissolvekge.dissolve.DissolveFilter;
import com.dalmeren.dissolvekge.dissolve.DissolvePlayer;
import com.dalmeren.dissolvekge.model.DissolveData;
import com.dalmeren.dissolvekge.view.DissolveOrderSettingView;
import com.dalmeren.dissolvekge.view.DissolveSettingView;
import com.dalmeren.prev.VideoPreviewActivity;
import com.dalmeren.subtitles.entity.AV;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.ui.R;
import com.dalmeren.util.ResUtils;
import com.lansosdk.box.BitmapLayer;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.LSOVideoOption;
import com.lansosdk.box.VideoFrameLayer;
import com.lansosdk.videoeditor.DrawPadAllExecute2;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.MediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 溶图编辑：视频按宫格排在画板上，可顺序播放或同时播放，每格可叠加溶图，导出为一个视频
 */
public class DissolveEditActivity2 extends BaseActivity implements DissolvePlayer.Listener {

	/** 画板和导出视频的宽高 */
	private static final int PAD_WIDTH = 720;
	private static final int PAD_HEIGHT = 1280;

	private DrawPadView drawPadView;
	private DissolvePlayer player;
	private View menuLayout;
	private DissolveOrderSettingView orderSettingView;
	private DissolveSettingView dissolveSettingView;

	private DissolveData data;
	/** 溶图图片，为空时不叠加 */
	private Bitmap maskBitmap;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dissolve_edit2);
	}

	@Override
	protected void initViews() {
		// The launcher must put the DissolveData under this class's simple name, since data.avs is
		// read a few lines below.
		data = (DissolveData) getIntent().getSerializableExtra(DissolveEditActivity2.class.getSimpleName());
		setTitleBar(getString(R.string.dissolve_title), v -> onBackPressed()).setRightText("导出", v -> exportVideo());
		menuLayout = findViewById(R.id.menuLayout);
		orderSettingView = findViewById(R.id.orderSettingView);
		orderSettingView.setUp(data.avs, this::onOrderSetting);
		dissolveSettingView = findViewById(R.id.dissolveSettingView);
		dissolveSettingView.setUp(this::onDissolveSetting);
		findViewById(R.id.menuOrder).setOnClickListener(v -> showPanel(orderSettingView));
		findViewById(R.id.menuDissolve).setOnClickListener(v -> showPanel(dissolveSettingView));

		drawPadView = findViewById(R.id.drawPadView);
		drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
		player = new DissolvePlayer(this, drawPadView);
		player.setListener(this);
		// The preview is built only from this size callback, so the pad has its final size before
		// any slot is laid out.
		drawPadView.setDrawPadSize(PAD_WIDTH, PAD_HEIGHT, (width, height) -> startPreview());
	}

	/**
	 * 重建画板：每个视频一格，有溶图时叠加，顺序播放从第一个开始，否则全部同时播放
	 */
	private void startPreview() {
		// Clears the slots and restarts the pad so that a new order or mode starts from an empty
		// layout. If startDrawPad fails, nothing else is set up.
		player.clearSlots();
		if (drawPadView.isRunning()) {
			drawPadView.stopDrawPad();
		}
		if (!drawPadView.startDrawPad()) {
			return;
		}
		player.setSources(getPaths());
		player.layoutGrid(getRows(), getColumns());
		if (maskBitmap != null) {
			// A copy is passed, and maskBitmap itself stays here for later rebuilds and for the
			// export.
			player.setMaskBitmap(maskBitmap.copy(maskBitmap.getConfig(), false));
		}
		// In order mode everything is paused and only the first slot starts; onSlotCompleted then
		// moves on to the next one.
		if (data.playInOrder) {
			player.pauseAll();
			player.startFirst();
		} else {
			player.startAll(0);
		}
	}

	private List<String> getPaths() {
		List<String> paths = new ArrayList<>();
		for (AV av : data.avs) {
			paths.add(av.getVideoPath());
		}
		return paths;
	}

	/**
	 * 一列排到3个，再多就排两列，最多3行，例如4个是2x2，5、6个是3x2
	 */
	private int getColumns() {
		return data.avs.size() > 3 ? 2 : 1;
	}

	private int getRows() {
		// Ceiling division, (n + cols - 1) / cols: 5 videos in 2 columns give (5 + 1) / 2 = 3
		// rows, 3 videos in 1 column give 3 rows, and 7 videos give 4 rows.
		return (data.avs.size() + getColumns() - 1) / getColumns();
	}

	private void showPanel(View panel) {
		menuLayout.setVisibility(View.GONE);
		panel.setVisibility(View.VISIBLE);
	}

	private void hidePanels() {
		orderSettingView.setVisibility(View.GONE);
		dissolveSettingView.setVisibility(View.GONE);
		menuLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 100：确定，带回新的顺序和播放方式
	 */
	private void onOrderSetting(int code, Object item) {
		// Other codes are ignored. On 100, the returned list and mode replace the current ones and
		// the preview is rebuilt.
		if (code == 100) {
			DissolveData result = (DissolveData) item;
			data.avs = result.avs;
			data.playInOrder = result.playInOrder;
			hidePanels();
			startPreview();
		}
	}

	/**
	 * 11：选择溶图，值为空时去掉；100：关闭面板
	 */
	private void onDissolveSetting(int code, Object item) {
		if (code == 100) {
			hidePanels();
		} else if (code == 11) {
			// An empty value drops the mask from both the preview and the next export. Any other
			// value is resolved to a drawable resource through ResUtils.
			String value = ((SettingItem) item).getValue();
			if (TextUtils.isEmpty(value)) {
				maskBitmap = null;
				player.hideLayers();
			} else {
				maskBitmap = ResUtils.getBitmap(ResUtils.getDrawableId(value));
				// Applied to the running player at once, without rebuilding the pad.
				player.setMaskBitmap(maskBitmap.copy(maskBitmap.getConfig(), false));
			}
		}
	}

	@Override
	public void onSlotActivated(DissolvePlayer.Slot slot) {
	}

	@Override
	public void onSlotDeactivated(DissolvePlayer.Slot slot) {
	}

	/**
	 * 顺序播放时接着播下一个，同时播放时这一格从头再播
	 */
	@Override
	public void onSlotCompleted(DissolvePlayer.Slot slot, String filePath) {
		if (data.playInOrder) {
			player.playNext();
		} else {
			player.startSlotAt(slot, 0);
		}
	}

	@Override
	public void onSlotPrepared(DissolvePlayer.Slot slot) {
	}

	/**
	 * 按预览的宫格合成：顺序播放时每个视频接在前一个之后开始，同时播放时只保留第一个视频的声音
	 */
	private void exportVideo() {
		// Clip durations set the output length: in order mode they are summed, otherwise the
		// longest is used, so clips of 4 s and 6 s give 10 s or 6 s. If any clip's MediaInfo fails
		// to prepare, the export stops before an executor is created.
		player.pauseAll();
		List<MediaInfo> infos = new ArrayList<>();
		long durationUs = 0;
		for (String path : getPaths()) {
			MediaInfo info = new MediaInfo(path);
			if (!info.prepare()) {
				showToast("视频合成失败，请重试~");
				return;
			}
			infos.add(info);
			durationUs = data.playInOrder ? durationUs + info.getDurationUs() : Math.max(durationUs, info.getDurationUs());
		}
		DrawPadAllExecute2 execute;
		try {
			// The executor constructor can throw; in that case a toast is shown and nothing
			// starts.
			execute = new DrawPadAllExecute2(this, PAD_WIDTH, PAD_HEIGHT, durationUs);
		} catch (Exception e) {
			e.printStackTrace();
			showToast("视频合成失败，请重试~");
			return;
		}
		// Each progress callback replaces the dialog text with the new percentage.
		execute.setOnLanSongSDKProgressListener((ptsUs, percent) -> showProgressDialog(false, "视频合成中，进度" + percent + "%"));
		execute.setOnLanSongSDKCompletedListener(this::onExportCompleted);
		execute.setOnLanSongSDKErrorListener(reason -> {
			dismissProgressDialog();
			showToast("视频合成失败，请重试~");
		});
		float cellWidth = PAD_WIDTH / (float) getColumns();
		float cellHeight = PAD_HEIGHT / (float) getRows();
		long startUs = 0;
		try {
			for (int i = 0; i < infos.size(); i++) {
				MediaInfo info = infos.get(i);
				LSOVideoOption option = new LSOVideoOption(info.filePath);
				// In order mode every clip keeps full volume because their start times do not
				// overlap; when all clips play at once, only index 0 is heard.
				option.setAudioVolume(data.playInOrder || i == 0 ? 1f : 0f);
				// startUs is 0 for every clip in simultaneous mode, and in order mode it is the
				// sum of the earlier clips' durations.
				VideoFrameLayer layer = execute.addVideoLayer(option, startUs, Long.MAX_VALUE, true, true);
				if (data.playInOrder) {
					startUs += info.getDurationUs();
				}
				// Cells fill row by row: i % cols is the column and i / cols the row. With 2
				// columns of width 360, i = 3 is column 1, row 1, so centerX = 360 + 180 = 540.
				float centerX = (i % getColumns()) * cellWidth + cellWidth / 2;
				float centerY = (i / getColumns()) * cellHeight + cellHeight / 2;
				// 视频铺满格子，多出的部分裁掉
				float scale = Math.max(cellWidth / info.getWidth(), cellHeight / info.getHeight());
				float width = info.getWidth() * scale;
				float height = info.getHeight() * scale;
				layer.setScaledValue(width, height);
				layer.setPosition(centerX, centerY);
				// The visible rect keeps the centered fraction of the layer that matches the cell.
				// Example: 5 clips give 360x426.67 cells, and a 1080x1920 clip gets scale
				// max(0.333, 0.222) = 0.333 and becomes 360x640. halfWidth is then 0.5 and
				// halfHeight is 426.67 / 640 / 2 ≈ 0.333, so the span is 0 to 1 across and 0.167
				// to 0.833 down.
				float halfWidth = cellWidth / width / 2;
				float halfHeight = cellHeight / height / 2;
				layer.setVisibleRect(0.5f - halfWidth, 0.5f + halfWidth, 0.5f - halfHeight, 0.5f + halfHeight);
				if (maskBitmap != null) {
					// Each cell gets its own copy of the mask with a DissolveFilter, sized to the
					// cell and centered on the same point as the video.
					BitmapLayer maskLayer = execute.addBitmapLayer(maskBitmap.copy(maskBitmap.getConfig(), false));
					maskLayer.switchFilterTo(new DissolveFilter());
					maskLayer.setScaledValue(cellWidth, cellHeight);
					maskLayer.setPosition(centerX, centerY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If layer setup fails, the executor is released before returning, so it is never
			// started.
			execute.release();
			showToast("视频合成失败，请重试~");
			return;
		}
		showProgressDialog(false, "视频合成中，进度0%");
		// Rendering starts only after all layers are added; the result comes back through the
		// listeners set above.
		execute.start();
	}

	private void onExportCompleted(String path) {
		dismissProgressDialog();
		// An empty result path is treated as a failure, the same as the error listener.
		if (!TextUtils.isEmpty(path)) {
			VideoPreviewActivity.start(activity, path, "", DalmerenUI.VIDEO_TYPE_RONGTU, true);
		} else {
			showToast("视频合成失败，请重试~");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused whenever the screen leaves the foreground, and a new startPreview is
		// needed to play again.
		player.pauseAll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released before the pad it draws on is stopped.
		player.release();
		drawPadView.stopDrawPad();
	}
}
