/*
 * Extends the image asset with the single field imageId; loading and transform lookup come from
 * the base class.
 */
package com.lansosdk.aex.model;

import com.lansosdk.aex.asset.AeImageAsset;

/**
 * AE模型里可替换内容的图片层; imageId是模板里这张图片的名字.
 */
public class AexImageLayer extends AeImageAsset {
    public String imageId;
}
