package com.dalmeren.subtitles;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 自定义GlideModule，可以在这里配置自己想要的glide配置
 */
@GlideModule
public class CustAppGlideModule extends AppGlideModule {

}
