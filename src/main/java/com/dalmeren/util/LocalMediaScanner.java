/*
 * Lists audio files found directly inside four folders: two from FileManager, plus the public
 * Music and Downloads directories. It builds a Music entry for each and reads the duration and
 * artist from the file's metadata. Whether a file counts as audio depends only on its extension.
 */
package com.dalmeren.util;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.dalmeren.common.FileManager;
import com.dalmeren.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 扫描本地文件夹里的音频：应用导入、提取的音乐和系统音乐、下载目录
 */
public class LocalMediaScanner {

    private static final String[] AUDIO_EXTENSIONS = {"mp3", "m4a", "aac", "wav", "flac", "ogg", "amr", "wma"};

    public static boolean isAudioFile(String name) {
        // Locale.US keeps lowercasing independent of the device language, so "MP3" maps to "mp3".
        String extension = FileUtils.getFileExtension(name).toLowerCase(Locale.US);
        for (String audio : AUDIO_EXTENSIONS) {
            if (audio.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 只扫描这些目录的第一层
     */
    public static List<Music> scanLocalMusic() {
        List<Music> musics = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        dirs.add(new File(FileManager.get().getMusicImportPath()));
        dirs.add(new File(FileManager.get().getMusicExtractPath()));
        dirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC));
        dirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        for (File dir : dirs) {
            // listFiles returns null for a missing or unreadable directory, which is then skipped.
            // Subfolders are never entered.
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && isAudioFile(file.getName())) {
                    musics.add(toMusic(file));
                }
            }
        }
        return musics;
    }

    private static Music toMusic(File file) {
        Music music = new Music();
        // The file path also serves as the id.
        music.setId(file.getPath());
        music.setName(file.getName());
        music.setPath(file.getPath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration becomes 0 through StringUtils.toInt, and the artist may be null.
            music.setDuration(StringUtils.toInt(duration));
            music.setAuthor(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        } catch (Exception e) {
            // On any retriever error the entry is still returned, with only the id, name and path
            // set.
            e.printStackTrace();
        } finally {
            // release is wrapped on its own so that its exception cannot escape.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return music;
    }
}
