/*
 * Drives several MediaPlayers, one per source path, either all at once or one after another. load
 * creates and asynchronously prepares a player for each source. A shared prepared listener counts
 * the callbacks; when all have arrived it invokes the caller's callback and picks the longest
 * player as master. pauseAll, playAll and playSequentially do nothing until that count is
 * complete. A shared completion listener loops playback: in all-together mode it restarts
 * everything when the master finishes, and in sequential mode it advances through the sources and
 * wraps around. setSurfaces and setVolumes apply their values by index, matching the order of the
 * sources.
 */
package com.dalmeren.stitch.playback;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支持多个视频源的播放器
 */
public class SyncPlayer {
    // key为文件源名称
    private Map<String, MediaPlayer> players = new HashMap<>();
    private MediaPlayer masterPlayer; // 主播放器，全部播放模式下以它播放完成为准重新播放
    private List<String> sources = new ArrayList<>();
    private int preparedCount = 0; // 已准备好的媒体播放器数量
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            preparedCount += 1;
            // The count is compared with players.size(), not with sources.size(): a source whose
            // setDataSource failed has no player and is not waited for. The caller's callback runs
            // before masterPlayer is chosen in the loop below.
            if (preparedCount == players.size() && onPreparedCallback != null) {
                onPreparedCallback.onPrepared(mediaPlayer);
                // 设置视频最长的为主播放器
                long maxPrepareTime = 0;
                for (MediaPlayer player : players.values()) {
                    int duration = player.getDuration();
                    if (duration > maxPrepareTime) {
                        maxPrepareTime = player.getDuration();
                        masterPlayer = player;
                    }
                }
            }
        }
    };
    private MediaPlayer.OnPreparedListener onPreparedCallback;
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // 0: 全部同时播放，1: 按顺序播放
            if (playMode == 0) {
                // Shorter videos stay finished until the master (longest) ends; only then are all
                // restarted together.
                if (mediaPlayer == masterPlayer) {
                    playAll();
                }
            } else if (playMode == 1) {
                // Bounded by sources.size(); a source that failed setDataSource and has no player
                // is skipped over.
                int next = currentIndex + 1;
                while (next < sources.size() && players.get(sources.get(next)) == null) {
                    next += 1;
                }
                // Example: sources a, b, c with no player for b. After a completes, next moves
                // from 1 to 2 and c plays. After c completes, next is 3, so playback restarts from
                // a.
                if (next < sources.size()) {
                    currentIndex = next;
                    String source = sources.get(currentIndex);
                    try {
                        MediaPlayer player = players.get(source);
                        if (player != null) {
                            player.seekTo(0);
                            player.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Past the last source, the sequence wraps back to the first source that has a
                    // player.
                    playSequentially();
                }
            }
        }
    };
    private int currentIndex = 0;
    private int playMode = 0;

    /**
     * 暂停所有视频源播放
     */
    public void pauseAll() {
        if (!isReady()) {
            return;
        }
        // The loop sits inside a single try, so an exception from one player stops the remaining
        // players from being paused.
        try {
            // 全部暂停播放
            for (MediaPlayer player : players.values()) {
                player.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步播放所有的视频源
     * 1. 全部seek到0
     * 2. 依次start
     */
    public void playAll() {
        if (!isReady()) {
            return;
        }
        // Recording the mode makes the completion listener use the all-together rule from now on.
        playMode = 0;
        try {
            // 全部播放
            for (MediaPlayer player : players.values()) {
                player.seekTo(0);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按顺序播放视频源
     * 依次播放，播放完一个再播放下一个视频
     */
    public void playSequentially() {
        if (!isReady()) {
            return;
        }
        playMode = 1;
        // Restarts from the first source that has a player even if another was playing; players
        // after it are not paused here.
        currentIndex = 0;
        // The loop stops at the last index so that currentIndex stays in range. If even the last
        // source has no player, nothing starts.
        while (currentIndex < sources.size() - 1 && players.get(sources.get(currentIndex)) == null) {
            currentIndex += 1;
        }
        try {
            String source = sources.get(currentIndex);
            MediaPlayer player = players.get(source);
            if (player != null) {
                player.seekTo(0);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载视频流
     * @param sources 视频源，数量决定了播放器数量
     * @param onPreparedListener 视频准备好的监听，当所有播放器都初始化完毕后触发，此时会设置最长时间的为主控播放器
     */
    public void load(List<String> sources, MediaPlayer.OnPreparedListener onPreparedListener) {
        // Players from a previous load are released before the state is reset, so a reload starts
        // with a fresh prepared count.
        for (MediaPlayer oldPlayer : players.values()) {
            oldPlayer.release();
        }
        players.clear();
        this.sources.clear();
        preparedCount = 0;
        // An empty or null list leaves no players; isReady then stays false and the old callback
        // is not replaced.
        if (sources == null || sources.isEmpty()) {
            // 传入了无效的参数
            return;
        }
        this.sources.addAll(sources);
        onPreparedCallback = onPreparedListener;
        // 为每个视频源创建播放器
        for (String source : sources) {
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // 设置播放器的文件
                mediaPlayer.setDataSource(source);
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.prepareAsync();
                // Players are keyed by path, so a repeated path keeps only the last player created
                // for it.
                players.put(source, mediaPlayer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSurfaces(List<Surface> surfaces) {
        // Surfaces are matched to sources by index; a list of the wrong size is ignored
        // completely.
        if (surfaces == null || surfaces.size() != sources.size()) {
            // 传入了无效的参数
            return;
        }
        int count = sources.size();
        for (int i = 0; i < count; i++) {
            MediaPlayer mediaPlayer = players.get(sources.get(i));
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(surfaces.get(i));
            }
        }
    }

    /**
     * 是否所有的视频已经加载完毕
     */
    public boolean isReady() {
        // With no players at all it reports not ready, even though zero equals the empty count.
        if (players.isEmpty()) {
            return false;
        }
        return preparedCount == players.size();
    }

    /**
     * 设置声音
     */
    public void setVolumes(float[] volumes) {
        // Volumes are applied by source index to both channels; an array of a different length is
        // ignored.
        if (volumes == null || volumes.length != sources.size()) {
            // 传入了无效的参数
            return;
        }
        int count = sources.size();
        for (int i = 0; i < count; i++) {
            MediaPlayer mediaPlayer = players.get(sources.get(i));
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volumes[i], volumes[i]);
            }
        }
    }
}
