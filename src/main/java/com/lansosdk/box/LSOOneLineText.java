package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Data for one text line of a json template; the frame and time fields bound when the line shows.
 */
public class LSOOneLineText {


	public Bitmap jsonImage ;  //最原始的, 从外面传进来的BITMAP   ,从json文件中读取出来的图片.

	public String jsonImageID;	//json图片层的ID

	public int jsonImageWidth;	//json原始图片的宽度
	public int jsonImageHeight; //json原始图片的高度

	public String text;		//写的字符串
	public Color textColor;

	public Bitmap textImage; //经过合成后的, 原始的图片

	public Bitmap imageOriginal; //经过裁剪之后的图层
	public long  	 startTimeUs;
	public long		 endTimeUs;
	public int  startFrame;	 //该层画面从哪一帧开始显示.
	public int  endFrame;	 //该层画面显示到哪一帧结束.

	public int index;	//第几个文字行   0-n

}
