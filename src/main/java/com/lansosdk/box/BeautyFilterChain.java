/*
 * Passes a texture through a chain holding one FilterRenderer2 built around a
 * LanSongBeautyAdvanceFilter and returns the texture id the last renderer produced.
 */
package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBeautyAdvanceFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BeautyFilterChain
{
  private List filters = new ArrayList();
  private AtomicBoolean enabled = new AtomicBoolean(true);
  private LanSongBeautyAdvanceFilter beautyFilter = new LanSongBeautyAdvanceFilter();
  public BeautyFilterChain(int width, int height)
  {
    this.filters.add(new FilterRenderer2(width, height, this.beautyFilter));
  }

  protected final int applyFilters(int textureId)
  {
    // When disabled, the input id comes back untouched; otherwise each renderer takes the previous
    // one's output.
    if (!this.enabled.get()) { return textureId; }
    if (this.filters != null)
    {
      for (FilterRenderer2 renderer : (List<FilterRenderer2>) this.filters)
      {
        textureId = renderer.drawFrame(textureId);
      }
    }
    return textureId;
  }

  public final void disable()
  {
    this.enabled.set(false);
  }

  /**
   * 调节美颜的等级.
   */
  public final void setBeautyLevel(float level)
  {
    if (this.beautyFilter != null) {
      // Setting a level also turns the chain back on after disable.
      this.enabled.set(true);
      this.beautyFilter.setBeautyLevel(level);
    }
  }
}
