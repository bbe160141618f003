/*
 * Singleton that builds every path the component writes to. All paths sit under a dalmeren root
 * inside the app's external files dir, or inside its internal files dir when external storage is
 * unavailable. Each public getter creates its directory with mkdirs before returning, either
 * directly or through the root getter it calls, so callers can write right away. setOutMainPath
 * redirects the export dir. The root is resolved from DalmerenUI.getContext on every call, so that
 * context has to be available before any getter runs.
 */
package com.dalmeren.common;

import android.content.Context;
import android.text.TextUtils;

import com.dalmeren.ui.DalmerenUI;
import com.dalmeren.util.FileUtils;

import java.io.File;

/**
 * 组件的文件目录：临时文件、下载的资源、音乐、作品工程、AE模板和导出目录
 */
public class FileManager {

    /**
     * Folder names are joined with File.separator; the music folders nest two levels deep, for
     * example <root>/music/import.
     */
    private static final String FOLDER_ROOT = "dalmeren";
    private static final String FOLDER_TEMP = "temp";
    private static final String FOLDER_RESOURCE = "resource";
    private static final String FOLDER_MUSIC_IMPORT = "music" + File.separator + "import";
    private static final String FOLDER_MUSIC_EXTRACT = "music" + File.separator + "extract";
    private static final String FOLDER_AV = "av";
    private static final String FOLDER_AE = "ae";
    private static final String FOLDER_OUT = "output";

    /** 默认字体文件名，放在资源目录 */
    private static final String DEFAULT_FONT = "default_font.ttf";
    /** MV类型默认背景文件夹名，放在资源目录 */
    private static final String DEFAULT_MV_BG = "mv_bg";

    /**
     * Created lazily, under the class lock, in get.
     */
    private static FileManager instance;

    /** 外部设置的导出目录，为空时用组件自己的output目录 */
    private String outMainPath;

    private FileManager() {
    }

    public static synchronized FileManager get() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * 创建各个目录：取目录的方法都会先建好目录
     */
    public void init() {
        // Each getter is called here for its side effect of creating the directory; AV and AE
        // folders are per project and are made when first asked for.
        getTempRoot();
        getResourceRoot();
        getMusicImportPath();
        getMusicExtractPath();
        // getOutMainPath does not create the directory itself, hence the explicit mkdirs.
        mkdirs(getOutMainPath());
    }

    /**
     * 清除缓存：清空临时目录，下载的资源、作品和导出的文件都保留
     */
    public void cleanCache() {
        // getTempRoot creates the directory again if it is missing, before it is cleared.
        FileUtils.clearDirectory(getTempRoot());
    }

    public void setOutMainPath(String outMainPath) {
        // A null or empty value falls back to <root>/output; a custom path is used as given and is
        // created on demand by getOutVideoPath.
        this.outMainPath = outMainPath;
    }

    public String getTempRoot() {
        // For example, <external files dir>/dalmeren/temp.
        return mkdirs(getRoot() + File.separator + FOLDER_TEMP);
    }

    /**
     * 临时目录下的文件路径
     */
    public String getTemp(String fileName) {
        // fileName is appended as given, so a name containing separators points into subfolders
        // that are not created.
        return getTempRoot() + File.separator + fileName;
    }

    /**
     * 下载资源的保存路径
     */
    public String getResource(String fileName) {
        return getResourceRoot() + File.separator + fileName;
    }

    /**
     * 导出视频的保存路径
     */
    public String getOutVideoPath(String fileName) {
        return mkdirs(getOutMainPath()) + File.separator + fileName;
    }

    public String getMusicImportPath() {
        return mkdirs(getRoot() + File.separator + FOLDER_MUSIC_IMPORT);
    }

    public String getMusicExtractPath() {
        return mkdirs(getRoot() + File.separator + FOLDER_MUSIC_EXTRACT);
    }

    public String getDefaultFontPath() {
        // Only builds the path; the font file may not exist there yet.
        return getResource(DEFAULT_FONT);
    }

    public String getDefaultMusicVideoBgPath() {
        return getResource(DEFAULT_MV_BG);
    }

    /**
     * 作品工程目录，按作品id区分
     */
    public String getAVRoot(String id) {
        // One folder per work id; for example, id abc gives <root>/av/abc.
        return mkdirs(getRoot() + File.separator + FOLDER_AV + File.separator + id);
    }

    public String getAVFilePath(String id, String fileName) {
        return getAVRoot(id) + File.separator + fileName;
    }

    /**
     * AE模板里的文件：ae/目录/工程id/文件名
     */
    public String getAEFilePath(String folder, String projectId, String fileName) {
        return mkdirs(getAERoot(folder, projectId)) + File.separator + fileName;
    }

    /**
     * AE模板里替换素材的文件：ae/目录/工程id/editPath/文件名
     */
    public String getAEFilePath(String folder, String projectId, String editPath, String fileName) {
        // editPath may contain separators; mkdirs creates every missing level beneath the project
        // folder.
        return mkdirs(getAERoot(folder, projectId) + File.separator + editPath) + File.separator + fileName;
    }

    private String getAERoot(String folder, String projectId) {
        // Does not create the folder; the public getAEFilePath overloads do.
        return getRoot() + File.separator + FOLDER_AE + File.separator + folder + File.separator + projectId;
    }

    private String getResourceRoot() {
        return mkdirs(getRoot() + File.separator + FOLDER_RESOURCE);
    }

    private String getOutMainPath() {
        // isEmpty treats null and the empty string alike.
        if (!TextUtils.isEmpty(outMainPath)) {
            return outMainPath;
        }
        return getRoot() + File.separator + FOLDER_OUT;
    }

    /**
     * 外部存储不可用时放在应用私有目录
     */
    private String getRoot() {
        Context context = DalmerenUI.getContext();
        // getExternalFilesDir returns null when shared storage is not mounted, and the internal
        // dir is used then; because this runs on every call, paths move once external storage
        // becomes available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getPath() + File.separator + FOLDER_ROOT;
    }

    /**
     * The result of mkdirs is ignored; the path is returned even if creation failed, so the
     * failure only shows up on a later write.
     */
    private static String mkdirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
