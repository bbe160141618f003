/*
 * Builds and creates the app's storage folders. A root folder named by FILE_APP_NAME sits under
 * the external files directory and holds crash, image, log, record, temp and audioRecord
 * subfolders; a separate voice cache path sits under the external cache directory. Every subfolder
 * helper goes through createFolder, which first ensures the root exists, because mkdir creates
 * only one level. init creates the root and five subfolders up front, and audioRecord appears only
 * when createRecordPath is called. cleanCache empties the temp folder and the voice cache using
 * the global context from DalmerenUI.
 */
package com.dalmeren.text.file;

import android.content.Context;
import android.support.annotation.Keep;

import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.util.FileUtils;

import java.io.File;

/**
 * 本地文件路径
 */
@Keep
public class LocalFileManager {
    /**
     * Name of the root folder under the external files directory, also the default used by the
     * one-argument createRootFolder.
     */
    public final static String FILE_APP_NAME = "audio";//app文件夹名
    private final static String FILE_CRASH = "crash";
    private final static String FILE_IMAGE = "image";
    private final static String FILE_LOG = "log";
    private final static String FILE_VIDEO = "record";
    private final static String FILE_TEMP = "temp";

    /**
     * Not created by init; the folder is made on the first createRecordPath call.
     */
    private final static String FILE_RECORD = "audioRecord";
    /**
     * Lives under the external cache directory, not under the root folder.
     */
    private final static String FILE_VOICE = "voicetmp";      //变音缓存文件夹名
    //清除缓存
    public static void cleanCache() {
        // createTempPath recreates the temp folder if it is missing before it is emptied, while
        // the voice cache path is only built and not created.
        FileUtils.clearDirectory(createTempPath(DalmerenUI.getContext()));
        FileUtils.clearDirectory(getVoiceCachePath(DalmerenUI.getContext()));    //变音缓存文件
    }
    public static String createCrashFolder(Context context) {
        return createFolder(context, FILE_CRASH);
    }
    /**
     * The root is created first so that the single-level mkdir has a parent, e.g. folder "log"
     * becomes <externalFiles>/audio/log. The path is returned whether or not mkdir succeeded.
     */
    public static String createFolder(Context context, String folder) {
        String rootPath = createRootFolder(context);
        String folderPath = rootPath + File.separator + folder;
        File dir = new File(folderPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return folderPath;
    }
    public static String createImageFolder(Context context) {
        return createFolder(context, FILE_IMAGE);
    }
    public static String createLogFolder(Context context) {
        return createFolder(context, FILE_LOG);
    }
    public static String createRecordPath(Context context) {
        return createFolder(context, FILE_RECORD);
    }

    //创建音频文件夹
    public static String createRootFolder(Context context) {
        return createRootFolder(context, FILE_APP_NAME);
    }
    public static String createRootFolder(Context context, String appName) {
        // getExternalFilesDir(null) is the app-specific external directory, which the system
        // removes when the app is uninstalled.
        String rootPath = context.getExternalFilesDir(null).getPath() + File.separator + appName;
        File dir = new File(rootPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return rootPath;
    }
    public static String createTempPath(Context context) {
        return createFolder(context, FILE_TEMP);
    }
    public static String createVideoFolder(Context context) {
        return createFolder(context, FILE_VIDEO);
    }
    /**
     * Only builds the path; unlike the create methods it does not make the folder.
     */
    public static String getVoiceCachePath(Context context){
        return context.getExternalCacheDir().getAbsolutePath() + File.separator + FILE_VOICE;
    }
    /**
     * Each create call leaves an existing folder untouched, so calling init again is harmless.
     */
    public static void init(Context context) {
        createRootFolder(context);
        createCrashFolder(context);
        createImageFolder(context);
        createLogFolder(context);
        createVideoFolder(context);
        createTempPath(context);
    }
}
