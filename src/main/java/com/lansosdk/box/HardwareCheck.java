/*
 * Probes the device once at start-up and keeps the results in static fields that other classes in
 * the package read. It scans /proc/cpuinfo for known chip names, asks GpuInfoFetcher for the GPU
 * name, and chooses and creates the render, video and draft cache directories in FileUtils2. It
 * also answers questions about free storage and heap space, whether hardware decoding may be used,
 * and which YUV input formats the first H.264 encoder accepts. initialize or refreshCpuLevel must
 * run before canUseHardwareDecode, because until then all the chip flags are false.
 */
package com.lansosdk.box;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 判断硬件是否支持和其它初始化工作.
 *
 */
public final class HardwareCheck {
    /**
     * 2 is the "not yet detected" marker; the detection methods only ever store -2, -1 or 0.
     */
    private static int cpuLevel = 2;    // 2: 尚未检测
    private static int gpuLevel = 2;    // 2: 尚未检测

    /**
     * These act as caches that only ever turn true; a negative answer is recomputed on every call.
     */
    private static boolean hasColorFormat21 = false;
    private static boolean hasColorFormat19 = false;

    protected static boolean isLegacySdk = false; //是否老的Android系统,6.0版本及以下
    protected static boolean isMtk6Cpu = false;
    private static boolean isExynos5410 = false;
    protected static boolean isHisiSftChip = false;
    protected static boolean isHisi6620Chip = false;

    public static int initialize(Context context) {
        // The CPU is read only once per process, while the chip flags below are read again on
        // every call.
        if (cpuLevel == 2) {
            cpuLevel = readCpuLevel();
        }

        isLegacySdk = Build.VERSION.SDK_INT <= 23;

        FileUtils2.renderCacheDir = getCacheDirPath(context, ".lansongSDKRenderCache");
        FileUtils2.videoCacheDir = getCacheDirPath(context, ".lansongSDKVideoCache");

        String draftSavePath;
        // Both of the first two branches pick the internal files directory; the fixed path is used
        // only when getCacheDir() returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable() && context.getExternalCacheDir() != null) {
            draftSavePath = context.getFilesDir().getPath();
        } else {
            if (context.getCacheDir() != null) {
                draftSavePath = context.getFilesDir().getPath();
            } else {
                draftSavePath = "/sdcard/LanSongBox/cache/";
            }
        }
        FileUtils2.videoDraftDir = draftSavePath + File.separator + ".lansongSDKVideoDraft";

        // Runs after all three directory fields are assigned, so the directories it works on are
        // the ones just chosen.
        FileUtils2.initDirs();

        isHisiSftChip = cpuInfoContains("hi6210sft");
        isHisi6620Chip = cpuInfoContains("hi6620");
        isExynos5410 = cpuInfoContains("5410");

        // A negative CPU level is returned directly and the GPU is never probed. For example, a
        // cpuinfo line containing MT6755 returns -1. Otherwise the GPU level, detected once, is
        // returned.
        if (cpuLevel >= 0) {
            if (gpuLevel == 2) {
                detectGpuLevel();
            }
            return gpuLevel;
        }
        return cpuLevel;
    }

    protected static void logEncoderConfig(String name, int width, int height, int fps, int bitrate) {
        LSOLog.d(name + " encoder is :" + width + " x " + height + " fps:" + fps + " bitrate:" + bitrate);
    }

    /**
     * Returns the level for the first line that matches, so the order of the checks matters.
     * "MT6755M" is tested before "MT6755" because the second is a substring of the first and would
     * otherwise claim it. The MT6 branch only sets isMtk6Cpu and keeps scanning. It returns 0 when
     * nothing matches or reading fails.
     */
    private static int readCpuLevel() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader in = new BufferedReader(fr, 8192);

            String line;
            while ((line = in.readLine()) != null) {
                if (line.contains("MT6755M")) {
                    return -2;
                } else if (line.contains("MT6755")) {
                    return -1;
                } else if (line.contains("MSM8939")) {
                    return -1;
                } else if (line.contains("MSM 8939")) {
                    return -1;
                } else if (line.contains("MSM8916")) {
                    return -2;
                } else if (line.contains("MSM8917")) {
                    return -1;
                } else if (line.contains("MT6752")) {
                    return -2;
                } else if (line.contains("MT6750")) {
                    return -1;
                } else if (line.contains("MT6735")) {
                    return -2;
                } else if (line.contains("MT6737")) {
                    return -2;
                } else if (line.contains("hi6210")) {
                    return -2;
                } else if (line.contains("hi6250")) {
                    return -1;
                }else if (line.contains("MT6")){
                    isMtk6Cpu =true;
                }
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return 0;
    }

    protected static boolean hasEnoughDiskSpace() {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (path != null) {
                StatFs stat = new StatFs(path);
                long availableBlocks = stat.getAvailableBlocksLong();
                long blockSize = (long) stat.getBlockSize();
                long availableMB = availableBlocks * blockSize / 1024L / 1024L;
                long availableGB = availableMB / 1024L;
                // Because the division truncates, 5.9 GB free gives 6041 MB, then 6041 / 1024 = 5,
                // which is not greater than 5. In effect at least 6 GiB must be free.
                if (availableGB > 5L) {
                    return true;
                } else {
                    return false;
                }
            } else {
                LSOLog.e("get sdcard free size error. Environment.getExternalStorageDirectory().getAbsolutePath return null");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected static long getSdcardFreeMb() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null) {
            StatFs stat = new StatFs(path);
            long availableBlocks = stat.getAvailableBlocksLong();
            long blockSize = (long) stat.getBlockSize();
            long availableMB = availableBlocks * blockSize / 1024L / 1024L;
            return availableMB;
        } else {
            LSOLog.e("get sdcard free size error. Environment.getExternalStorageDirectory().getAbsolutePath return null");
            // Returned as a fixed fallback when no path is available, instead of an error value.
            return 1048576L;
        }
    }

    protected static long getSdcardFreeBytes() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (path != null) {
            // android.os.StatFs类相当于df命令，可以获取文件系统上空间使用情况
            StatFs stat = new StatFs(path);
            long availableBlocks = stat.getAvailableBlocksLong();
            long blockSize = (long) stat.getBlockSize();

            return availableBlocks * blockSize;
        } else {
            LSOLog.e("get sdcard free size error. Environment.getExternalStorageDirectory().getAbsolutePath return null");
            return 1048576L;
        }
    }

    /** Memory this process can still allocate, in bytes. */
    protected static long getAvailableMemory() {
        Runtime rt = Runtime.getRuntime();
        // Used memory is totalMemory minus freeMemory. For example, a 256 MB limit with 100 MB
        // allocated and 40 MB of that free leaves 256 - 60 = 196 MB.
        return rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
    }

    /**
     * 判断设备是否支持硬解码H264
     */
    protected static boolean canUseHardwareDecode() {
        // Returns false if any of the three chip flags is set or the API level is below 21.
        return  !isHisiSftChip && !isHisi6620Chip && !isExynos5410  && Build.VERSION.SDK_INT >= 21;
    }


    protected static boolean isHardwareSupported() {
        return canUseHardwareDecode();
    }

    private static void detectGpuLevel() {
        // The GPU name must match one of these entries exactly, ignoring case. A null or unlisted
        // name gives 0.
        String gpuInfo = GpuInfoFetcher.fetchGpuInfo();
        if (gpuInfo == null) {
            gpuLevel = 0;
        } else if (gpuInfo.equalsIgnoreCase("Mali-T860")) {
            gpuLevel = -1;
        } else if (gpuInfo.equalsIgnoreCase("Adreno 306")) {
            gpuLevel = -2;
        } else if (gpuInfo.equalsIgnoreCase("Mali-T628")) {
            gpuLevel = -2;
        } else if (gpuInfo.equalsIgnoreCase("Mali-T622")) {
            gpuLevel = -2;
        } else {
            gpuLevel = 0;
        }
    }

    /**
     * Matches a substring anywhere in a line, so "5410" is true for any cpuinfo line containing
     * those digits. Each call opens and reads the file again.
     */
    private static boolean cpuInfoContains(String keyword) {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader in = new BufferedReader(fr, 8192);

            String line;
            while ((line = in.readLine()) != null) {
                if (line.contains(keyword)) {
                    return true;
                }
            }

            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static String getCacheDirPath(Context context, String name) {
        String draftSavePath;
        // Uses the external cache only if storage is mounted, not removable, and the directory
        // exists. Otherwise it uses the internal cache, and as a last resort the fixed path. The
        // name is appended after a separator.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !Environment.isExternalStorageRemovable() && context.getExternalCacheDir() != null) {
            draftSavePath = context.getExternalCacheDir().getPath();
        } else if (context.getCacheDir() != null) {
            draftSavePath = context.getCacheDir().getPath();
        } else {
            draftSavePath = "/sdcard/LanSongBox/cache/";
        }

        return draftSavePath + File.separator + name;
    }

    //--------------------------------------------------------------------------------
    private static MediaCodecInfo findEncoderSupporting(String mimeType) {
        // Returns the first encoder, in MediaCodecList order, that lists mimeType (compared
        // ignoring case), or null if there is none. Later encoders of the same type are never
        // looked at.
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] supportedTypes = codecInfo.getSupportedTypes();

                for (int j = 0; j < supportedTypes.length; ++j) {
                    if (supportedTypes[j].equalsIgnoreCase(mimeType)) {
                        return codecInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 刷新检测函数.
     */
    public static int refreshCpuLevel(){
        // Does the same detection as initialize, including the return rule, but leaves the cache
        // directories and isLegacySdk unchanged.
        if (cpuLevel == 2) {
            cpuLevel = readCpuLevel();
            Log.i("LanSongSDK","get CPU level:"+cpuLevel);
        }

        isHisiSftChip = cpuInfoContains("hi6210sft");
        isHisi6620Chip = cpuInfoContains("hi6620");
        isExynos5410 = cpuInfoContains("5410");

        if (cpuLevel >= 0) {
            if (gpuLevel == 2) {
                detectGpuLevel();
            }
            return gpuLevel;
        }
        return cpuLevel;
    }
    public static boolean hasYuvColorFormat19() {
        if(!hasColorFormat19){
            // Only the first H.264 encoder found is checked for COLOR_FormatYUV420Planar.
            MediaCodecInfo encoderInfo=findEncoderSupporting("video/avc");
            MediaCodecInfo.CodecCapabilities caps = encoderInfo.getCapabilitiesForType("video/avc");
            for (int i=0;i<caps.colorFormats.length;i++ ) {
                if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar ==caps.colorFormats[i]){
                    hasColorFormat19=true;
                }
            }
        }
        return hasColorFormat19;
    }



    /**
     * 是否支持21模式的宏.
     *
     */
    public static boolean hasColorFormat21Support() {
        if (!hasColorFormat21) {
            // The same check as hasYuvColorFormat19, but for COLOR_FormatYUV420SemiPlanar, on the
            // first H.264 encoder only.
            MediaCodecInfo encoderInfoList = findEncoderSupporting("video/avc");
            MediaCodecInfo.CodecCapabilities caps = encoderInfoList.getCapabilitiesForType("video/avc");
            int index = 0;
            int formatCount = caps.colorFormats.length;
            for(; index < formatCount; ++index) {
               if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == caps.colorFormats[index]){
                    hasColorFormat21 = true;
                }
            }
        }
        return hasColorFormat21;
    }
}
