package com.lansosdk.box;

import com.lansosdk.LanSongFilter.LanSongBeautyAdvanceFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A chain of one beauty filter, sized by the constructor arguments.
 */
public final class BeautyFilterChain
{
  private List filters = new ArrayList();
  private AtomicBoolean enabled = new AtomicBoolean(true);
  private LanSongBeautyAdvanceFilter beautyFilter = new LanSongBeautyAdvanceFilter();
  public BeautyFilterChain(int paramInt1, int paramInt2)
  {
    this.filters.add(new FilterRenderer2(paramInt1, paramInt2, this.beautyFilter));
  }

  /**
   * When disabled, returns the input texture unchanged. Otherwise each renderer's output is fed to
   * the next one.
   */
  protected final int applyFilters(int paramInt)
  {
    if (!this.enabled.get()) { return paramInt; }
    if (this.filters != null)
    {
      for (FilterRenderer2 localCometRenderer : (List<FilterRenderer2>) this.filters)
      {
        paramInt = localCometRenderer.drawFrame(paramInt);
      }
    }
    return paramInt;
  }

  public final void disable()
  {
    this.enabled.set(false);
  }

  /**
   * 调节美颜的等级.
   */
  public final void setBeautyLevel(float paramFloat)
  {
    // Setting a level also re-enables the chain after disable().
    if (this.beautyFilter != null) {
      this.enabled.set(true);
      this.beautyFilter.setBeautyLevel(paramFloat);
    }
  }
}
