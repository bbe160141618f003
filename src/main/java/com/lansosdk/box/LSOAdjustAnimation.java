/*
 * Runs a chain of filters over a layer's texture while the animation is in range. On the first
 * in-range draw, each filter becomes one FilterRenderer, or two for the two blur types, and the
 * chain is kept until release clears it. Each draw computes a rate from the elapsed time and hands
 * the filter list and rate to the listener. It then feeds the input texture through the renderers
 * in order and returns the last output. Outside the range, the input texture is returned unchanged
 * and the finished flag is reset.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBlurFilter;
import com.lansosdk.LanSongFilter.LanSongFilter;
import com.lansosdk.LanSongFilter.LanSongGaussianBlurFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来调整图层画面的动画. 比如调整亮度, 调整对比度等等.
 * <p>
 * 在动画时间范围内, 每次绘制都会通过 OnLanSongSDKAdjustAnimationListener 回调滤镜列表和当前进度(0.0--1.0),
 * 由调用者根据进度设置滤镜的参数, 然后依次执行这些滤镜.
 * <p>
 * 可以传递一个滤镜, 也可以传递滤镜列表(List<LanSongFilter>)一起使用.<br>
 * 模糊滤镜(LanSongGaussianBlurFilter, LanSongBlurFilter)会分成两步来渲染.<br>
 */
public class LSOAdjustAnimation extends LSOAnimation {


    private OnLanSongSDKAdjustAnimationListener listener;
    /**
     * Raw list of LanSongFilter objects. Renderers are built from it only once, so later changes
     * take effect only after release.
     */
    private List filters;
    /**
     * FilterRenderer chain in execution order; it is null until the first in-range draw and
     * becomes null again after release.
     */
    private ArrayList adjusters;
    private int defaultWidth;
    private int defaultHeight;
    private int width;
    private int height;
    private int currentTexture;
    /**
     * Once set, later in-range frames report 1.0 without recomputing the rate.
     */
    private boolean finished = false;

    /**
     * 创建压控动画
     *
     * @param durationUs 动画时长(US)
     */
    public LSOAdjustAnimation(long durationUs) {
        super.durationUs = durationUs;
        filters = new ArrayList();
    }

    /**
     * 创建压控动画
     *
     * @param lanSongFilter 实现了参数接口的滤镜对象
     * @param durationUs    动画时长(US)
     */
    public LSOAdjustAnimation(LanSongFilter lanSongFilter, long durationUs) {
        // With a null filter, neither the duration nor the list is set; setFilter can create the
        // list later.
        if (lanSongFilter != null) {
            super.durationUs = durationUs;
            filters = new ArrayList();
            filters.add(lanSongFilter);
        }
    }

    /**
     * 创建压控动画
     *
     * @param tmpFilters 滤镜列表
     * @param durationUs 动画时长(US)
     */
    public LSOAdjustAnimation(List tmpFilters, long durationUs) {
        super.durationUs = durationUs;
        // The caller's list reference is stored directly, not copied.
        filters = tmpFilters;
    }

    /**
     * 运行滤镜链
     */
    private void runFilterChain(int textureId) {
        // On -1 the chain is skipped and currentTexture keeps its value from the previous draw, or
        // 0 before any draw.
        if (textureId == -1) return;
        currentTexture = textureId;
        if (adjusters != null && adjusters.size() > 0) {
            // Each renderer draws the previous output, and its texture becomes the next input;
            // with no renderers, the input id is returned.
            for (int i = 0; i < adjusters.size(); i++) {
                FilterRenderer fb = ((FilterRenderer) adjusters.get(i));
                fb.drawFrame(currentTexture);
                currentTexture = fb.getTextureId();
            }
        }
    }


    private void applyDefaultSize() {
        // Falls back to the defaults when either dimension is unset, so a 0x720 request uses the
        // default width and height for both.
        if (width == 0 || height == 0) {
            width = defaultWidth;
            height = defaultHeight;
        }
    }

    /**
     * 释放相关资源
     */
    @Override
    protected final void release() {
        // Clearing and nulling the list makes the next in-range draw rebuild the renderers from
        // the current filters.
        if (adjusters != null && adjusters.size() > 0) {
            for (FilterRenderer adjust : (ArrayList<FilterRenderer>) adjusters) {
                adjust.release();
            }
            adjusters.clear();
            adjusters = null;
        }
    }


    @Override
    protected final void setDrawSize(int w, int h, int defaultWidth, int defaultHeight) {
        this.width = w;
        this.height = h;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
    }


    @Override
    public int draw(int previousTexture, Layer layer, long currUs) {
        if (isInRange(currUs)) {

            if (adjusters == null) {
                if (adjusters != null && adjusters.size() > 0) {
                    for (FilterRenderer adjust : (ArrayList<FilterRenderer>) adjusters) {
                        adjust.release();
                    }
                    adjusters.clear();
                    adjusters = null;
                }
                // Built once, at the first in-range draw, so setDrawSize must have been called
                // before then.
                adjusters = new ArrayList<>();
                FilterRenderer firW, secW;
                for (LanSongFilter filter : (List<LanSongFilter>) filters) {
                    // Blur filters supply two separate passes, so each adds two renderers, with
                    // the first pass before the second.
                    if (filter instanceof LanSongGaussianBlurFilter) {
                        final LanSongGaussianBlurFilter blurFilter = (LanSongGaussianBlurFilter) filter;
                        if (adjusters != null && blurFilter != null) {
                            applyDefaultSize();
                            firW = new FilterRenderer(width, height, defaultWidth, defaultHeight);
                            firW.initProgram(blurFilter.getFirstFilter());
                            secW = new FilterRenderer(width, height, defaultWidth, defaultHeight);
                            secW.initProgram(blurFilter.getSecondFilter());
                            adjusters.add(firW);
                            adjusters.add(secW);
                        }
                    } else if (filter instanceof LanSongBlurFilter) {
                        final LanSongBlurFilter blurFilter = (LanSongBlurFilter) filter;
                        if (adjusters != null && blurFilter != null) {
                            applyDefaultSize();
                            firW = new FilterRenderer(width, height, defaultWidth, defaultHeight);
                            firW.initProgram(blurFilter.getFirstFilter());
                            secW = new FilterRenderer(width, height, defaultWidth, defaultHeight);
                            secW.initProgram(blurFilter.getSecondFilter());
                            adjusters.add(firW);
                            adjusters.add(secW);
                        }
                    } else {
                        applyDefaultSize();
                        FilterRenderer fw = new FilterRenderer(width, height, defaultWidth, defaultHeight);
                        fw.initProgram(filter);
                        adjusters.add(fw);
                    }
                }
            }

            float currentRate = 1.0f;
            if (!finished) {
                // Example: with a start of 1,000,000 and a duration of 2,000,000, the rate is 0.5
                // at 2,000,000 and 0.98 at 2,960,000. Beyond that point, 40 ms before the end, the
                // frame is marked finished and reports 1.0, so the last frames report exactly 1.0.
                if (currUs <= startTimeUs + durationUs - 40 * 1000L) {
                    currentRate = (float) (currUs - startTimeUs) / (float) durationUs;
                    if (currentRate > 1.0) {
                        currentRate = 1.0f;
                    }
                } else {
                    finished = true;
                }
            } else {
                finished = true;
            }

            // A missing listener is logged on every frame, but the chain still runs with its
            // parameters unchanged.
            if (listener != null) {
                listener.onAdjustAnimation(filters, currentRate);
            } else {
                LSOLog.e("LSOAdjustAnimation is not OnLanSongSDKAdjustAnimationListener. MUST SET!!!");
            }

            runFilterChain(previousTexture);

            return currentTexture;
        } else {
            // Resetting lets progress run again from the start if the time re-enters the range.
            finished = false;
            return previousTexture;
        }
    }

    /**
     * 增加一个滤镜对象(实现了式样接口的滤镜)
     *
     * @param filter 滤镜
     */
    public void setFilter(LanSongFilter filter) {
        // Once the chain is built, added filters are not rendered until release discards it.
        if (filter != null) {
            if (filters == null) {
                filters = new ArrayList();
            }
            filters.add(filter);
        }
    }

    /**
     * 设置滤镜列表(实现了LanSongFilter类)
     *
     * @param filterList 滤镜列表
     */
    public void setFilters(List filterList) {
        // A null list is ignored and the current one is kept.
        if (filterList != null) {
            this.filters = filterList;
        }
    }

    /**
     * 设置压控动画监听
     *
     * @param listener 动画的监听
     */
    public void setOnLanSongSDKAdjustAnimationListener(OnLanSongSDKAdjustAnimationListener listener) {
        this.listener = listener;
    }

}
