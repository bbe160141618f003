/*
 * Describes one template by the file names of its parts: colour video, mask video, data JSON,
 * optional background video, a list of image elements and an audio element, plus its size and edit
 * count. Each getter overload taking ffmpegPath and projectId turns a stored name into a full path
 * through FileManager.get().getAEFilePath. The three-argument form gives the original file; the
 * four-argument form, which adds the element's edit path, gives its replaceable copy.
 * copyReplaceElements creates those copies, so the getReplace* paths name the files it writes.
 */
package com.dalmeren.effect.model;

import android.text.TextUtils;

import com.dalmeren.common.BaseObject;
import com.dalmeren.common.FileManager;
import com.dalmeren.util.FileUtils;
import com.dalmeren.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AeTemplate extends BaseObject {
    private String colorMp4;
    private String maskMp4;
    private String dataJson;
    private int width;
    private int height;

    private String videoBgMp4;
    /**
     * Replaceable image elements; the path getters that loop over this list read it without a null
     * check, so it must be set before they are called.
     */
    private List<AeElement> images;
    private AeElement audioMp3;
    private int imageEditCount;//图片可编辑数量

    public AeTemplate() {
    }

    public AeTemplate(String colorMp4, String maskMp4, String dataJson) {
        this.colorMp4 = colorMp4;
        this.maskMp4 = maskMp4;
        this.dataJson = dataJson;
    }

    public AeElement getAudioMp3() {
        return audioMp3;
    }

    /**
     * Gives an empty string instead of a path when no audio element is set.
     */
    public String getAudioMp3(String ffmpegPath,String projectId) {
        return audioMp3!=null?FileManager.get().getAEFilePath(ffmpegPath,projectId, audioMp3.getName()):"";
    }

    /**
     * Copies each image, and the audio only when it is editable, from its base path to its edit
     * path under the same project. Copying stops at the first failed copy and throws, leaving
     * earlier copies in place. A null or empty images list skips straight to the audio step.
     */
    public void copyReplaceElements(String ffmpegPath,String projectId) throws Exception{
        if(images!=null && !images.isEmpty()){
            for(AeElement element:images){
                String inputPath=FileManager.get().getAEFilePath(ffmpegPath, projectId, element.getName());
                String outputPath=FileManager.get().getAEFilePath(ffmpegPath, projectId,element.getEditPath(),element.getName());
                LogUtils.logError("weiyk", "copyReplaceImage:"+inputPath+"--->"+outputPath);
                if(!FileUtils.copyFile(inputPath,outputPath)){
                    throw new Exception("文件复制失败，找不到源文件"+inputPath);
                }
            }
        }

        if(audioMp3!=null && audioMp3.isEditable()){
            String inputPath=FileManager.get().getAEFilePath(ffmpegPath, projectId, audioMp3.getName());
            String outputPath=FileManager.get().getAEFilePath(ffmpegPath, projectId,audioMp3.getEditPath(),audioMp3.getName());
            LogUtils.logError("weiyk", "copyReplaceAudioMp3:"+inputPath+"--->"+outputPath);
            if(!FileUtils.copyFile(inputPath,outputPath)){
                throw new Exception("文件复制失败，找不到源文件"+inputPath);
            }
        }
    }

    public String getColorMp4() {
        return colorMp4;
    }

    /**
     * A null or empty name gives an empty string, not a path; getDataJson and getMaskMp4 follow
     * the same rule.
     */
    public String getColorMp4(String ffmpegPath,String projectId) {
        return !TextUtils.isEmpty(colorMp4)?FileManager.get().getAEFilePath(ffmpegPath, projectId, colorMp4):"";
    }

    public String getDataJson() {
        return dataJson;
    }

    public String getDataJson(String ffmpegPath,String projectId) {
        return !TextUtils.isEmpty(dataJson)?FileManager.get().getAEFilePath(ffmpegPath, projectId, dataJson):"";
    }

    public int getHeight() {
        return height;
    }

    public int getImageEditCount() {
        return imageEditCount;
    }

    public List<AeElement> getImages() {
        return images;
    }

    /**
     * Original paths of every image in list order; images must be non-null.
     */
    public ArrayList<String> getImages(String ffmpegPath,String projectId) {
        ArrayList<String> imagePaths=new ArrayList<>();
        for(AeElement element:images){
            imagePaths.add(FileManager.get().getAEFilePath(ffmpegPath, projectId, element.getName()));
        }
        return imagePaths;
    }

    public String getMaskMp4() {
        return maskMp4;
    }

    public String getMaskMp4(String ffmpegPath,String projectId) {
        return !TextUtils.isEmpty(maskMp4)?FileManager.get().getAEFilePath(ffmpegPath, projectId, maskMp4):"";
    }


    /**
     * Edit-path copy of the audio; audioMp3 must be non-null here because nothing checks it.
     */
    public String getReplaceAudioMp3(String ffmpegPath,String projectId) {
        return FileManager.get().getAEFilePath(ffmpegPath, projectId, audioMp3.getEditPath(),audioMp3.getName());
    }

    /**
     * editIndex must lie in 0..images.size()-1; the result is the path copyReplaceElements writes
     * for that image.
     */
    public String getReplaceImage(String ffmpegPath,String projectId, int editIndex) {
        return FileManager.get().getAEFilePath(ffmpegPath, projectId, images.get(editIndex).getEditPath(),images.get(editIndex).getName());
    }

    /**
     * Built in the same order as getImages(String, String), so index i in both lists refers to the
     * same element.
     */
    public ArrayList<String> getReplaceImages(String ffmpegPath,String projectId) {
        ArrayList<String> imagePaths=new ArrayList<>();
        for(AeElement element:images){
            imagePaths.add(FileManager.get().getAEFilePath(ffmpegPath, projectId, element.getEditPath(),element.getName()));
        }
        return imagePaths;
    }

    public String getVideoBgMp4() {
        return videoBgMp4;
    }

    /**
     * Only null gives an empty string here; an empty name is still passed to getAEFilePath, unlike
     * the TextUtils.isEmpty checks in the other getters.
     */
    public String getVideoBgMp4(String ffmpegPath,String projectId) {
        return videoBgMp4!=null?FileManager.get().getAEFilePath(ffmpegPath, projectId, videoBgMp4):"";
    }

    public int getWidth() {
        return width;
    }

    public void setAudioMp3(AeElement audioMp3) {
        this.audioMp3 = audioMp3;
    }

    public void setColorMp4(String colorMp4) {
        this.colorMp4 = colorMp4;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageEditCount(int imageEditCount) {
        this.imageEditCount = imageEditCount;
    }

    public void setImages(List<AeElement> images) {
        this.images = images;
    }

    public void setMaskMp4(String maskMp4) {
        this.maskMp4 = maskMp4;
    }

    public void setVideoBgMp4(String videoBgMp4) {
        this.videoBgMp4 = videoBgMp4;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
