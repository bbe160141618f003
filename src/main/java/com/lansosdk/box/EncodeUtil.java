/*
 * Static helpers for a media pipeline. They cover aspect-ratio and size arithmetic for fitting a
 * source into a target box, rounding dimensions to multiples of 2, 4, 16 or 32, and choosing
 * buffer sizes from pixel counts, frame rates or duration. They also check free memory against a
 * fixed reserve and copy, scale or crop Android bitmaps. Two builders emit matching GLSL vertex
 * and fragment sources for a Gaussian blur, taking a kernel size such as the one
 * gaussianKernelSize returns. The byte search and apply helpers only guard against null input and
 * pass the work to LayerShader; the methods share no state.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;
import android.graphics.Movie;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

public final class EncodeUtil {
    public static boolean enabled;
    
    
    /**
     * 判断两个宽高比是否接近(差值小于0.1).
     */
    public static boolean isAspectClose(int ar,int al,int br,int bl){
    	 // The ratios are compared as floats, and a zero or negative denominator gives false.
    	 // Example: 1920x1080 and 1280x720 both give 1.778, a difference of 0, so true; 4:3
    	 // (1.333) against 16:9 differs by 0.444, so false.
    	 return al>0 && bl>0 && absFloat((float)ar/al-(float)br/bl)<0.1f;
	}
    /**
	 * 将LSOScaleType转为相对应的裁切模式
	 */
	public static int  scaleTypeToMode(LSOScaleType  scaleType)
	{
			// FIT is the fallback, so null or any type not tested below maps to it.
			int mode=ScaleMode.FIT;
			if(scaleType==LSOScaleType.FILL_COMPOSITION)
				mode=ScaleMode.FILL_COMPOSITION;
			else if(scaleType==LSOScaleType.VIDEO_SCALE_TYPE)
				mode=ScaleMode.VIDEO_SCALE_TYPE;
			else if(scaleType==LSOScaleType.CROP_FILL_COMPOSITION)
				mode=ScaleMode.CROP_FILL_COMPOSITION;
			else if(scaleType==LSOScaleType.ORIGINAL)
				mode=ScaleMode.ORIGINAL;
		 return mode;
	}
	
	/**
	 * Returns -1 when bb is null, otherwise whatever LayerShader.fox5 returns for the whole array
	 * searched from serchStart.
	 */
	public static int findBytes(String bb, byte[] src, int serchStart){
		int pos=-1;
		if(bb!=null){
			 pos=LayerShader.fox5(bb, src, src.length, serchStart);
		}
		return pos;
	}
	
	
	/**
	 * Same call as findBytes, but a null bb yields 0 rather than -1.
	 */
	public static int indexOfBytes(String bb, byte[] src, int serchStart){
		int pos=0;
		if(bb!=null){
			 pos=LayerShader.fox5(bb, src, src.length, serchStart);
		}
		return pos;
	}
	
	/**
	 * Passes the whole array length, the from/to bounds and a trailing 0 to LayerShader.fox51; a
	 * null bb yields 0.
	 */
	public static int indexOfBytesInRange(String bb, byte[] src,int serchStart,int from, int to){
		int pos=0;
		if(bb!=null){
			pos=LayerShader.fox51(bb, src, src.length, serchStart, from, to, 0);
		}
		return pos;
	}
	/**
	 * Does nothing unless key is non-null and value has at least one byte; the array and its
	 * length go to LayerShader.fox57.
	 */
	public static void applyBytes(String key,byte[] value) {
		if (key != null && value != null && value.length > 0) {
			LayerShader.fox57(key, value, value.length);
		}
	}
	
	
	
	
	/**
	 * 当数据长度为YUV420大小时, 将其色度部分填为中性值(0x80).
	 */
	public static void fillNeutralChroma(byte[] data,int width,int height) {
		if(data!=null && width>0 && height>0){
			// Any other length is left untouched. Example: 4x4 needs exactly 24 bytes, and bytes
			// 16 to 23, everything after the 16 luma bytes, become 0x80.
			if(data.length==width*height*3/2){
				for(int i=width*height;i<data.length;i++)
				{
					data[i]=(byte) 0x80;
				}
			}
		}
	}
	
    public static float absFloat(float value)
    {
        // Clears the IEEE 754 sign bit instead of branching, so -0.5f becomes 0.5f and -0.0f
        // becomes 0.0f.
        return Float.intBitsToFloat(0x7FFFFFFF & Float.floatToRawIntBits(value));
    }
	
	public static boolean hasFreeMemory(int bufsize)
	{
		// Despite its name, this holds the available memory that HardwareCheck reports.
		long usedMemory= HardwareCheck.getAvailableMemory();
		 
		long shouldLeave=bufsize;
		// 1024*1024*1024 is 1073741824, which still fits in an int; adding the long bufsize makes
		// the sum long. The result is true only when available memory strictly exceeds that sum,
		// in whatever unit HardwareCheck reports.
		long sentimentalFreeMemory = (1024*1024*1024)+shouldLeave;
		return (usedMemory-sentimentalFreeMemory)>0;
	}
	/**
	 * 判断可用内存在除去两个缓冲区后, 是否仍多于1G.
	 */
	public static boolean hasFreeMemoryAfter(int firstBufferSize,int secondBufferSize)
	{
		long availableMemory= HardwareCheck.getAvailableMemory();
		// The 1024L literal makes the whole sum long, so two large int buffer sizes cannot
		// overflow; availability equal to the requirement returns false.
		long requiredMemory = (1024L*1024*1024)+firstBufferSize+secondBufferSize;
		return (availableMemory-requiredMemory)>0;
	}
	
	
	/**
	 * Returns true only when the pixels were copied; a null or recycled bitmap, a null src, a
	 * too-short array or an IllegalStateException each log and return false.
	 */
	public static boolean copyBytesToBitmap( byte[] src, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			LSOLog.e("bitmap carry pixel error  bitmap is null or recycled");
			return false;
		}
		
		if(src==null){
			LSOLog.e("bitmap carry pixel error  src is null ");
			return false;
		}
		boolean status = false;
		// ByteBuffer.wrap shares src without copying, and copyPixelsFromBuffer reads from position
		// 0 in the bitmap's own pixel format, so src must already be in that layout.
		ByteBuffer buf = ByteBuffer.wrap(src);
		// src must hold at least getByteCount bytes; an ARGB_8888 bitmap of 100x100 needs 40000.
		if (buf.remaining() < bitmap.getByteCount()) {
			LSOLog.e("Buffer not large enough for pixels   bitmap carry pixel error.");
		} else {
			try {
				bitmap.copyPixelsFromBuffer(buf);
				status = true;
			} catch (IllegalStateException e) {
				LSOLog.e("copy data to bitmap error. ", e);
			}
		}
		return status;
	  }
	
	/**
	 * 将视频转为bitmap
	 */
	public static Bitmap videoFrameBitmap(String pth)
	{
		Bitmap bitmap=null;
		// A missing file logs and returns null; otherwise the result is whatever
		// VideoFrameExtractor.getBitmap returns.
		if(FileUtils2.fileExist(pth)){
			VideoFrameExtractor mVideoFrameExtractor = new VideoFrameExtractor(pth);
	    	bitmap=mVideoFrameExtractor.getBitmap();
		}else{
			LSOLog.e( "videoPath convert to bitmap error. videoPath file is not exist."+pth);
		}
	    	
	    return bitmap;
	}
	
	
	
	/**
	 * 将宽高按比例限制在192*192的面积内, 并按4对齐.
	 */
	public static ScaledSize limitSizeByArea(int w,int h){
		// Inputs of at most 36864 pixels (192x192) come back unchanged and unaligned.
		if(w*h<=192*192)
			return new ScaledSize(w,h);
		
		int ww=alignToFour(192);
		int hh;
		// The longer side becomes 192 and the other is scaled and rounded down to a multiple of 4.
		// Example: 1920x1080 gives 192x108, and 720x1280 gives 108x192.
		if(w>h){
			hh=alignToFour(ww*h/w);
		}else{
			hh=ww;
			ww=alignToFour(hh*w/h);
		}
		return new ScaledSize(ww,hh);
	}
	
	/**
	 * 按图片原始比例缩放图片,由于保证比例相等,缩放后的图片,可能大于< 等于给出的范围....
	 */
	public static ScaledSize fitSizeKeepRatio(int src_w,int src_h,int bw,int bh){
		if(src_w==bw && src_h==bh)
			return new ScaledSize(bw, bh);

		// When one side already matches the box and the other is larger, the larger side is
		// clipped to the box, so the ratio is not kept in these two cases.
		if(src_w==bw && src_h >bh)
			return new ScaledSize(src_w, bh);
		
		if(src_h==bh && src_w>bw)
			return new ScaledSize(bw,src_h);
		
		
		// 误差允许
		float srcRatio=(float)src_w/(float)src_h;
		float boxRatio=(float)bw/(float)bh;
		
		// Ratios within 0.01 count as equal, and the box size is returned as is.
		if(absFloat (srcRatio-boxRatio) <=0.01f){
			return new ScaledSize(bw,bh);
		}else{
			
			float scaleX=(float)src_w/(float)bw;
			float scaleY=(float)src_h/(float)bh;
			// The search starts from the smaller of the two source-to-box ratios.
			float scaleAll=Math.min(scaleY, scaleX);
			float precise=0.01f;
			int stp=1;
			// stp 0 (source larger on both sides) shrinks in 0.01 steps until one side drops below
			// the box, then steps back once. stp 1 grows until both sides reach the box, so the
			// result covers the box and overshoots on one side. Example: 2000x1000 into 500x400
			// starts at 2.5, shrinks until the height falls below 400 near 0.39, and ends near
			// 0.40, about 800x400.
			if(src_w>bw && src_h>bh){ //原图变小
				stp=0;
			}else{
				stp=1;
			}
			while(true){
				
				int ww=(int)(src_w*scaleAll);
				int hhh=(int)(src_h*scaleAll);
				if(stp==0){
					if(hhh>=bh && ww>=bw){
						scaleAll-=precise;
					}else{
						scaleAll+=precise;
						break;
					}
				}else{
					if(hhh>=bh && ww>=bw){
						break;
					}else{
						scaleAll+=precise;
					}
				}
			}
			// The sizes are passed as float products; the repeated 0.01 float steps make the final
			// scale approximate.
			return new ScaledSize(src_w*scaleAll, src_h*scaleAll);
		}
	}
	/**
	 * 输入信息,给出proportional的最适合宽高. 最终的宽或高,肯定有一个与输入保持一直
	 */
	public static ScaledSize fitAspectSize(int in_w,int in_h,int out_w,int out_h){
		float inl=(float)in_w/(float)in_h;
		float resl=(float)out_w/(float)out_h;
		float fal=absFloat(inl-resl);
		// With ratios within 0.01, out_w and out_h come back unchanged. Otherwise a portrait input
		// keeps out_h and derives the width, a landscape input keeps out_w and derives the height,
		// and a square input cuts the larger output side to the smaller. Example: 720x1280 into
		// 1080x1080 gives 607x1080, since 720*1080/1280 = 607.5 truncates to 607.
		if(fal>0.01f)
		{
			if(inl<1){
				out_w=(int)(in_w*out_h/(float)in_h);
			}else if(inl==1){
				if(out_w>out_h)
					out_w=out_h;
				else
					out_h=out_w;
			}else{
				out_h=(int)(in_h*out_w/(float)in_w);
			}
		}
		return new ScaledSize(out_w,out_h);
	}
	
	
	
	protected static long nowMillis(){
		return System.currentTimeMillis();
	}
	/**
	 * 根据视频的帧率和分辨率, 取抽帧间隔.
	 */
	protected static int getFrameStep(BoxMediaInfo info)
	{
		// The step stays 2 for 24 to 33 fps, and below 24 fps for frames of at least 921600
		// pixels. Above 33 fps it is fps/15 plus 0.3, truncated: 60 fps gives 4 and 50 fps gives
		// 3. Below 24 fps, frames under 921600 pixels (1280x720) get 1.
		int step=2;
		float fps = info.vFrameRate;
		if(fps>33){
			step=(int)(fps/15f+0.3f);
		}else if(fps>=24 && fps<=33){
			step=2;
		}else if(info.vWidth*info.vHeight<921600){
			step=1;
		}
		
		return step;
	}
	
	
	protected static void logRunning(String name){
		LSOLog.d(name +" is running...");
	}
	protected static void logAlreadyCompleted(String name){
		LSOLog.d(name +" is Already completed...");
	}

	
	public static int minInt(int a, int b)
	{
		return (a > b) ? b : a;
	}
	
	public static long minLong(long a,long b)
	{
		return (a > b) ? b : a;
	}
	
	
	public static int absInt(int value)
	  {
	    return value < 0 ? -value : value;
	  }
	
	public static long absLong(long value)
	  {
	    return value < 0 ? -value : value;
	  }
	
	/**
	 * Rounds up to the next multiple of 16: 1080/16 is 67.5, plus 1 is 68.5, truncated to 68, then
	 * shifted to 1088. Multiples of 16 are unchanged.
	 */
	public static int alignTo16Ceil(int src){
		int len=src;
		if(len%16!=0){
			len=(int)(len/16.0f+1.0f);
			len=len<<4;
		}
		return len;
	}
	/**
	 * Odd values move one step toward zero: 7 becomes 6 and -7 becomes -6.
	 */
	public static int alignToEven(int src){
		int len=src;
		if(len%2!=0){
			len=len/2;
			len=len<<1;
		}
		return len;
	}
	
	/**
	 * Values under 16 are unchanged; larger ones go to the nearest multiple of 16, with halves
	 * rounding up: 1070 gives 1072, and 1064 also gives 1072.
	 */
	public static int alignTo16Round(int src){
		int len=src;
		if(len>=16){
			int p=(len+8)/16;
			len=p<<4;
		}
		return len;
	}
	/**
	 * Anything under 32 becomes 32; otherwise the nearest multiple of 32: 720 gives 736, and 1080
	 * gives 1088.
	 */
	public static int alignTo32Round(int src){
		int len=src;
		if(len<32){
			len=32;
		}else{
			int p=(len+16)/32;
			len=p<<5;
		}
		return len;
	}
	
	/**
	 * Rounds toward zero to a multiple of 4: 107 gives 104, and 108 stays.
	 */
	public static int alignToFour(int src){
		int len=src;
		if(len%4!=0){
			len=len/4;
			len=len<<2;
		}
		return len;
	}
	
	/**
	 * Bounds and element-type errors from System.arraycopy are logged instead of thrown; a null
	 * src or dest still throws NullPointerException.
	 */
	public static void safeArrayCopy(Object src,int src_pos,Object dest,int dest_pos,int len)
	{
		 try {
		     System.arraycopy(src, src_pos, dest, dest_pos, len);
		 } catch (IndexOutOfBoundsException  e) {
			 LSOLog.e("memory error  "+"IndexOutOfBoundsException ",e); 
		 }catch ( ArrayStoreException e){
			 LSOLog.e("memory error  "+"ArrayStoreException ",e); 
		 	}
	}
	
	/**
	 * An interrupt ends the sleep early and is only printed. Thread.sleep clears the interrupt
	 * status when it throws, so the thread is no longer marked interrupted afterwards.
	 */
	public static void sleepMillis(int tm)
	{
		try {
			Thread.sleep(tm);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * The checks run in order, so the two cases above 30 fps win over the area tiers: exactly
	 * 921600 pixels, or at least 2073600. The rest rise by area. 800x480 equals 480*800, fails the
	 * strict test and lands in the 20 MiB tier; 1920x1080 at 25 fps falls through to 28 MiB.
	 */
	protected static int getEditBufferSize(int w,int h,int frate)
	{
		int size=0;
		if(w*h ==1280*720 && frate > 30){
			size=43151360;
			LSOLog.i("return editEmode max 35M ...");
		}
		else if(w*h >= 1920*1080 && frate>30 ){
			size=61644800;
			LSOLog.i("return editEmode max 50M ...");
		}
		else if(w*h<=230400){
			size=(int) (8*1024*1024);
		}
			
		else if(w*h<=640*480) {
			size=(int) (10*1024*1024);
		}
		else if(w*h<480*800){//比如 800 *480 ,小于 480*800的像素.
			size=(int) (15*1024*1024);
		}
			
		else if(w*h<=522240) {
			size=(int) (20*1024*1024);
		}
		else if(w*h<=1280*720) {
			size=(int) (23*1024*1024);
		}
		else {
			size=(int) (28*1024*1024);
		}
		
		return size;
	}
	
	/**
	 * Returns the time from spent to the out point. An out point of zero or less, or past total,
	 * means total, and a negative spent or one at or past the out point returns total. Example:
	 * total 10000, spent 3000 and outpoint 0 give 7000; spent 12000 gives 10000.
	 */
	public static long subtractClamped(long total,long spent,long outpoint)
	{
		//  如果没有设置出点,则出点看作最末时间.
		if(outpoint>total || outpoint<=0)
			outpoint=total;
		
		if(spent <0 || outpoint-spent<=0)
			return total;
		else
			return outpoint-spent;
	}
		

	public static  int  pickBufferSize(int  wh,int existLen)
	{
		// The tiers rise from 1 MiB to 5.5 MiB, and anything above 2088960 pixels (1280x1632) gets
		// 5.8 MiB. The result is the larger of the tier and existLen, so it is never below
		// existLen. Example: 1920x1080 is 2073600 pixels, so 5.5 MiB.
		int hl=(int) (5.8f*1024*1024);
		if(wh<=230400)
			hl=(int) (1024*1024);
		else if(wh<=640*480)
			hl=(int) (1.5f*1024*1024);
		else if(wh<=800*480)//比如 800 *480 的像素.
			hl=(int) (1.8f*1024*1024);
		else if(wh<=522240)
			hl=(int) (2.5f*1024*1024);
		else if(wh<=1280*720)
			hl= (int)(3.5f*1024*1024);
		else if(wh<=1280*1632)
			hl=(int)(5.5f*1024*1024); //1632*1280
		if(existLen < hl)
			return hl;
		else
			return existLen;
	}
	
	/**
	 * 根据像素数返回缓冲区大小.
	 */
	public static int bufferSizeForPixels(int wh){
		// Tiers by pixel count: up to 522240 gives 5 MiB, up to 921600 gives 8 MiB, up to 2088960
		// gives 10 MiB, and anything larger 12 MiB.
		int bts;
		if(wh<=522240)
			bts=5*1024*1024;
		else if(wh<=1280*720)
			bts= (int)(8f*1024*1024);
		else if(wh<=1280*1632)
			bts=(int)(10.f*1024*1024); //1632*1280
		else
			bts=(int)(12.f*1024*1024);
		return bts;
	}
	
	
	/*
	 * 根据sigma计算高斯模糊的核大小(偶数).
	 */
	public static long gaussianKernelSize(float sigma)
	{
			long size = 0;
			sigma=Math.round(sigma);//这样,直接将小数点后的直接四舍五入,只进行整数模糊.
			
			// Gives the radius at which the Gaussian density, with pi taken as 3.14, falls to
			// 1/256, floored and bumped to even. Example: sigma 2 gives sqrt(-8*ln(5.012/256)) =
			// 5.61, floored to 5 and made 6. A sigma under 0.5 rounds to 0 and returns 0.
			if(sigma>=1){
				size = (long)Math.floor(Math.sqrt(-2*Math.pow(sigma,2)*Math.log(Math.sqrt(2*3.14f*Math.pow(sigma,2))*1/256.f)));
				if(size%2==1){
					size++;
				}
			}
			
			return size;
	}
	
	/**
	 * Pair this with buildGaussianBlurVertexShader given the same kernel size and sigma, so that
	 * blurCoordinates has the same length and the vertex offsets match these weights. A
	 * non-positive size returns null.
	 */
	public static String buildGaussianBlurFragmentShader(int kernelSize,float  sigma){
		if(kernelSize<=0)
			return null;
		
		float[] _weights = new float[kernelSize+1];//默认为0;
		float weightSum = 0;
		double  descript=0;
		// Weights cover offsets 0 to kernelSize. The center counts once and every other offset
		// twice, one for each side, so after division the two-sided kernel sums to 1.
		for (int ksid = 0; ksid < _weights.length; ++ksid) {
			descript=1.f;
			_weights[ksid] = (float) (descript/Math.sqrt(2.f*3.14f*Math.pow(sigma, 2)) *Math.exp(-Math.pow(ksid, 2)/(2.f*Math.pow(sigma, 2))));
			if(ksid ==0){
				weightSum+=_weights[ksid];
			}else{
				weightSum+=(_weights[ksid])*2.0;
			}
		}

		for(int ksid = 0; ksid < _weights.length; ++ksid){
			_weights[ksid]/=weightSum;
		}
		// Half the kernel, rounded up, capped at 7 so that at most 15 coordinates travel as
		// varyings. Example: kernel 6 gives 3 steps and blurCoordinates[7].
		int  _totalSteps=kernelSize/2+kernelSize%2;
		   
	    // Optimized sampling is used, clamp to 7 sample steps.
	    int _sampleSteps = Math.min(_totalSteps, 7);
	    
	    final int  _numTextureCoodinates=(_sampleSteps<<1)+1;//要放入的个数
			
		String Fragment_ShaderStr =String.format(Locale.getDefault(),
		        "uniform highp float texelWidthOffset;\n" +
		        "uniform highp float texelHeightOffset;\n" +
		        "varying highp vec2 blurCoordinates[%d];\n" +
		        "void main()\n" +
		        "{\n"+
			    "lowp vec4 sum = vec4(0.0);\n", _numTextureCoodinates);
		

			// Locale.US keeps '.' as the decimal separator in %f, which GLSL needs.
			Fragment_ShaderStr +=String.format(Locale.US,
			        "sum += texture2D(inputImageTexture, blurCoordinates[0]) * %f;\n",_weights[0]);

			 // Each step merges taps 2i+1 and 2i+2 into one sample per side, so both coordinates
			 // of the pair carry the summed weight; the vertex shader places them at the
			 // weighted-mean offset.
			 for (int index = 0; index < _sampleSteps; index++)
			  {
			    int minusWeightIndex = 2 * index + 1;
			    int plusWeightIndex = 2 * index + 2;
			    
			    float weight = _weights[minusWeightIndex] + _weights[plusWeightIndex];
				 
				Fragment_ShaderStr +=String.format(Locale.US,
				        "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n",  (minusWeightIndex) , weight);
					
					
				Fragment_ShaderStr +=String.format(Locale.US,
			        "sum += texture2D(inputImageTexture, blurCoordinates[%d]) * %f;\n", (plusWeightIndex),weight);
			  }
			
			 //剩余的高斯系数, 在此处以偏移量采样补上.
			// If number of samples is larger than sample steps, write out extra operations
			 if (_totalSteps > _sampleSteps)
			 {
			    
			    // Steps beyond the 7 varyings are computed here from blurCoordinates[0] plus or
			    // minus a merged offset, with the same pairwise weighting.
			    Fragment_ShaderStr +=String.format(Locale.getDefault(),
			    		 "highp vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");      		     

			    for (int index = _sampleSteps; index < _totalSteps; ++index)
			      {
			    	int minusWeightIndex = 2 * index + 1;
			    	int plusWeightIndex = 2 * index + 2;
			    	float minusWeight = _weights[minusWeightIndex];
			    	float plusWeight = _weights[plusWeightIndex];
			    	float optimizedWeight = minusWeight + plusWeight;
			    	float optimizedOffset = (minusWeight * minusWeightIndex + plusWeight * plusWeightIndex) / optimizedWeight;
			    		
			    		Fragment_ShaderStr +=String.format(Locale.US,
					    		 "sum += texture2D(inputImageTexture, blurCoordinates[0] + singleStepOffset * %f) * %f;\n",optimizedOffset,optimizedWeight);      		     
			    		Fragment_ShaderStr +=String.format(Locale.US,
			    		 "sum += texture2D(inputImageTexture, blurCoordinates[0] - singleStepOffset * %f) * %f;\n",optimizedOffset,optimizedWeight);      		     
			      }
			 }

			// Footer
			  Fragment_ShaderStr +="gl_FragColor = sum;}" ;
		
		return Fragment_ShaderStr;
	}
	
	
	/**
	 * Uses the same weights, step count and 7-step cap as the fragment builder; a size under 1
	 * returns null.
	 */
	public static String buildGaussianBlurVertexShader(long kernelSize,float sigma){
		
		if(kernelSize<1)
			return null;
		
		float[] _weights = new float[(int)kernelSize+1];//默认为0;
		float  weightSum = 0;
		double  descript=0;
		for (long ksid = 0; ksid < _weights.length; ++ksid) {
			descript=1.f;
			_weights[(int)ksid] = (float) (descript/Math.sqrt(2.f*3.14f*Math.pow(sigma, 2)) *Math.exp(-Math.pow(ksid, 2)/(2.f*Math.pow(sigma, 2))));
			if(ksid ==0){
				weightSum+=_weights[(int)ksid];
			}else{
				weightSum+=(_weights[(int)ksid])*2.0;
			}
		}

		for(int ksid = 0; ksid < _weights.length; ++ksid){
			_weights[ksid]/=weightSum;
		}
		int  _sampleSteps=(int)(kernelSize/2+kernelSize%2);
		   
	    // Optimized sampling is used, clamp to 7 sample steps.
	    _sampleSteps = Math.min(_sampleSteps, 7);
	    
	    final int  _numTextureCoodinates=(_sampleSteps<<1)+1;//要放入的个数
	    
	    float[] offSetX=new float[_sampleSteps];
	    
	    // The offset for step i is the weight-averaged position of taps 2i+1 and 2i+2, so one
	    // filtered sample stands in for both. Example: equal weights at taps 1 and 2 give 1.5.
	    for(int indx=0;indx<_sampleSteps;indx++){
			int minus=indx*2+1;
			int plus=indx*2+2;
			offSetX[indx] = (_weights[minus] * minus +
					_weights[plus] * (plus)) /
					(_weights[minus] + _weights[plus]);
		}
			
			
		String Vertex_SharderStr =String.format(Locale.getDefault(),
				"attribute vec4 position;\n" +
				"attribute vec4 inputTextureCoordinate;\n" +
				 "uniform float texelWidthOffset;\n" +
				 "uniform float texelHeightOffset;\n" +
				 "varying vec2 blurCoordinates[%d];\n" +
				 "void main()\n" +
				 "{\n" + 
				 "gl_Position = position;\n" +
				 "vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n"
				 ,_numTextureCoodinates);
		

		 
		 Vertex_SharderStr +="blurCoordinates[0] = inputTextureCoordinate.xy;\n";//第一个.
			 
		 // Odd indices get the positive offset and even ones the negative, in the order the
		 // fragment shader reads them.
		 for (int indx=0; indx<_sampleSteps; indx++)
		      {
				int minus=indx*2+1;
				int plus=indx*2+2;
		    	  Vertex_SharderStr +=String.format(Locale.US,
		    		 		"blurCoordinates[%d] = inputTextureCoordinate.xy + singleStepOffset * %f;\n"
		    		 		+ "blurCoordinates[%d] = inputTextureCoordinate.xy - singleStepOffset * %f;\n", minus,offSetX[indx],plus,offSetX[indx]);      		     
		      }
		
		Vertex_SharderStr +="}";
		return Vertex_SharderStr;
	}
	
	
	/*
	 * 切割bitmap不失真的缩放操作。先缩放原图至覆盖图片框的大小，居中显示。
	 * 然后截取和图片框一样大小的部分。
	 */
	public static Bitmap cropScaleBitmap(Bitmap avatarBitmap, int bitmapWidth,
			int bitmapHeight) {
		float scale;
		int cropStartX = 0;
		int cropStartY = 0;
		// A null source returns null, and an exact size match returns the same object rather than
		// a copy.
		if(avatarBitmap == null)
			return null;
		if(avatarBitmap.getWidth() == bitmapWidth && avatarBitmap.getHeight() == bitmapHeight)
			return avatarBitmap;
		int aWidth = avatarBitmap.getWidth();
		int aHeight = avatarBitmap.getHeight();
		int abs_aWidth = aWidth;
		int abs_aHeight = aHeight;
		float sx = (float) aWidth
				/ (float) bitmapWidth;
		float sy = (float) aHeight
				/ (float) bitmapHeight;
		// The search starts from the smaller source-to-target ratio. The loop then steps in 0.01
		// increments: it shrinks while both sides still reach the target and backs up one step, or
		// grows until both sides strictly exceed it.
		scale = sx > sy ? sy : sx;

		boolean reduced;
		// 原图宽高都大于图片框时逐步缩小, 否则逐步放大.
		if (abs_aWidth > bitmapWidth && abs_aHeight > bitmapHeight) {
			reduced = true;
		} else {
			reduced = false;
		}
		do {
			aWidth = (int) (abs_aWidth * scale);
			aHeight = (int) (abs_aHeight * scale);
			
			if (reduced) {
				if (aHeight >= bitmapHeight && aWidth >= bitmapWidth) {
					scale = scale - 0.01f;
				} else {
					scale = scale + 0.01f;
					aWidth = (int) (abs_aWidth * scale);
					aHeight = (int) (abs_aHeight * scale);
					break;
				}
			} else {
				if (aHeight <= bitmapHeight || aWidth <= bitmapWidth) {
					scale = scale + 0.01f;
				} else {
					break;
				}
			}
		} while (true);
		
		Bitmap afterImageBitmap=avatarBitmap;
		// Rescaling is skipped when the final scale lies strictly between 0.9 and 1; otherwise a
		// filtered copy of aWidth x aHeight is made.
		if (!(scale > 0.9 && scale < 1)) {
			afterImageBitmap=Bitmap.createScaledBitmap(avatarBitmap, aWidth, aHeight, true);
		}
		
		// The crop is centered: a scaled 800x400 image cut to 500x400 starts at x 150, y 0.
		cropStartX = (aWidth - bitmapWidth) / 2;
		cropStartY = (aHeight - bitmapHeight) / 2;
		
		Bitmap tmpAfterImageBitmap =  Bitmap.createBitmap(afterImageBitmap,
				cropStartX, cropStartY, bitmapWidth, bitmapHeight);
		return tmpAfterImageBitmap;
	}
	

	public static int estimateVideoBufferSize(BoxMediaInfo info) {
		// Null info gives 10 MiB. Otherwise one YUV420 frame (w*h*3/2 bytes) counts for each whole
		// 400000 microseconds, capped at Integer.MAX_VALUE. Example: a 10 s 1280x720 clip gives 25
		// frames and 34560000 bytes; a clip under 0.4 s gives 0.
		int estimateSize = 10 * 1024 * 1024;
		if(info!=null){
			estimateSize=(int) Math.min((info.getDurationUs() / (400 * 1000)) * info.vWidth * info.vHeight
					* 3 / 2, Integer.MAX_VALUE);
		}
		return estimateSize;
	}
	
	
	
	public static  byte[] allocByteArray(int  yuvBufferLen){
		byte[] data=null;
		// Length 0 returns null without allocating, and an OutOfMemoryError also yields null, so
		// callers must check for null; a negative length still throws NegativeArraySizeException.
		if(yuvBufferLen!=0){
			try {
				data = new byte[yuvBufferLen];
			} catch (final OutOfMemoryError e) {
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}
	public static  int[] allocIntArray(int  len){
		 int[]  data=null;
		// Same contract as allocByteArray, for an int array.
		if(len!=0){
			try {
				data = new int[len];
			} catch (final OutOfMemoryError e) {
				e.printStackTrace();
				data = null;
			}
		}
		return data;
	}
	
	/**
	 * 获取动态图(Gif)的总时长,单位为微妙, 即 1/1000 ms
	 */
	public static long getMovieDuration(String gifPath) {
		// One second in microseconds is returned when the file cannot be read or decoded.
		long duration = 1000 * 1000;//1000000为默认图片的值.
		InputStream stream = null;
		try {
			// A missing file raises FileNotFoundException, an IOException, so it also falls back
			// to one second. Movie.duration is in milliseconds, hence the factor of 1000.
			stream = new FileInputStream(new File(gifPath));
			byte[] array = new byte[stream.available()];
			stream.read(array);
			Movie movie = Movie.decodeByteArray(array, 0, array.length);
			if (movie != null) {
				duration = movie.duration() * 1000;
			}
		} catch (IOException e) {
			e.printStackTrace();
			LSOLog.e(" get xx2 error. " + e);
			duration = 1000 * 1000;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return duration;
	}


	public static Bitmap padBitmapToEven(Bitmap bitmap){
		if(bitmap==null)
			return null;
		else{
			// Returns the bitmap unchanged when either side is even. Only when both sides are odd
			// is it rescaled, each side rounded down to a multiple of 16: 33x17 becomes 32x16.
			if(bitmap.getWidth()%2==0 || bitmap.getHeight()%2 ==0 ){
				return bitmap;
			}else{
				int tw=bitmap.getWidth()/16;
				tw=(tw<<4);
				
				int th=bitmap.getHeight()/16;
				th=(th<<4);
				
				
				return Bitmap.createScaledBitmap(bitmap,tw , th,true);
			}
		}
	}
}
