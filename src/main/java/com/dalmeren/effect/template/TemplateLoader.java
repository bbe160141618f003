/*
 * Builds an AeTemplate from a directory of effect files. It checks that the directory exists and
 * is not empty, requires a data.json that Gson can parse into an AeComposition, and copies its
 * width and height. It then looks for a fixed set of media file names and turns the composition's
 * image assets into editable elements. Every failure prints a numbered message and returns null
 * instead of throwing.
 */
package com.dalmeren.effect.template;

import com.dalmeren.effect.model.AeAsset;
import com.dalmeren.effect.model.AeComposition;
import com.dalmeren.effect.model.AeElement;
import com.dalmeren.effect.model.AeTemplate;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * 特效模板加载器
 */
public class TemplateLoader {

    /**
     * 加载特效模板
     *
     * @param templatePath 特效路径
     * @return 特效
     */
    public AeTemplate loadTemplate(String templatePath) {
        File templateDir = new File(templatePath);
        if (!templateDir.exists() || !templateDir.isDirectory()) {
            System.out.println("错误1：AE特效模板路径不存在或非目录");
            return null;
        }
        // The full listing is kept for the media name scan further down.
        String[] allFileArray = templateDir.list();
        if (allFileArray == null || allFileArray.length == 0) {
            System.out.println("错误2：AE特效模板路径目录下没有文件");
            return null;
        }
        // 查找json
        final String dataJson = "data.json";
        String[] jsonFileArray = templateDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // A name passes when "data.json" ends with it, so data.json itself is accepted.
                return dataJson.endsWith(name);
            }
        });
        if (jsonFileArray == null || jsonFileArray.length == 0) {
            System.out.println("错误3：AE特效模板路径目录下没有data.json文件");
            return null;
        }
        // 解析data.json
        String dataStr = readFile(templatePath + "/data.json");
        AeComposition aeComposition = null;
        try {
            // A null string from readFile makes fromJson return null, which the check below
            // reports as error 4.
            aeComposition = new Gson().fromJson(dataStr, AeComposition.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (aeComposition == null) {
            System.out.println("错误4：AE特效模板data.json文件解析错误，请检查json内容是否正确");
            return null;
        }

        AeTemplate aeTemplate = new AeTemplate();
        aeTemplate.setWidth(aeComposition.w);
        aeTemplate.setHeight(aeComposition.h);
        // Records the first name the filter accepted.
        aeTemplate.setDataJson(jsonFileArray[0]);
        List<String> imgFileList = new ArrayList<>();
        // Media files are matched by exact name, and only the bare names are stored, not full
        // paths.
        for (int i = 0; i < allFileArray.length; i++) {
            String path = allFileArray[i];
            if ("color.mp4".equals(path)) {
                aeTemplate.setColorMp4(path);
            }
            if ("mask.mp4".equals(path)) {
                aeTemplate.setMaskMp4(path);
            }
            if ("videoBg.mp4".equals(path)) {
                aeTemplate.setVideoBgMp4(path);
            }

            if ("music.mp3".equals(path)) {
                // The audio element is marked editable, with type 2 and edit path "audio", as set
                // below.
                AeElement aeElement = new AeElement();
                aeElement.setType(2);
                aeElement.setEditable(true);
                aeElement.setName(path);
                aeElement.setEditPath("audio");
                aeTemplate.setAudioMp3(aeElement);
            }
            if (path.startsWith("img_")) {
                imgFileList.add(path);
            }
        }

        List<AeElement> images = new ArrayList<>();
        List<AeAsset> assets = aeComposition.assets;
        // Missing assets fail only when img_ files exist; with none, the loop below never runs and
        // images stays empty.
        if (assets == null && !imgFileList.isEmpty()) {
            System.out.println("错误5：AE特效模板data.json文件缺少图片资源信息");
            return null;
        }
        // 遍历所有图片，添加到集合中
        for (int i = 0; i < imgFileList.size(); i++) {
            if (i < assets.size()) {
                AeAsset aeAsset = assets.get(i);
                // One null asset or asset without u aborts the whole load.
                if (aeAsset == null || aeAsset.u == null) {
                    System.out.println("错误5：AE特效模板data.json文件缺少图片资源信息");
                    return null;
                }
                AeElement aeElement = new AeElement();
                aeElement.setType(0);
                aeElement.setEditable(true);
                aeElement.setName(aeAsset.p);
                // Removes every slash from u, so "images/" becomes "images".
                aeElement.setEditPath(aeAsset.u.replaceAll("/", ""));
                aeElement.setWidth(aeAsset.w);
                aeElement.setHeight(aeAsset.h);
                images.add(aeElement);
            }
        }
        aeTemplate.setImages(images);
        return aeTemplate;
    }

    /**
     * 根据文件路径，读取文件的内容为字符串
     */
    public String readFile(String filePath) {
        // Reads the whole file into a string, returning null on any IOException.
        try {
            File file = new File(filePath);
            FileReader fileReader = new FileReader(file);
            // Decodes as UTF-8 whatever the platform default is, appending one character per read
            // call.
            Reader reader = new InputStreamReader(new FileInputStream(file), "utf-8");
            int ch = 0;
            StringBuffer sb = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            fileReader.close();
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

}
