/*
 * Adapts an LSOAeCompositionAsset to TaggedResource: each query goes to the asset while it is set,
 * and otherwise falls back to fixed defaults (544 by 960, not RGBA, not past end, no frame read).
 */
package com.lansosdk.box;

public final class AeAssetAudioSource extends TaggedResource
{
  private LSOAeCompositionAsset asset = null;

public AeAssetAudioSource(LSOAeCompositionAsset asset){
  this.asset = asset;
}

  public final int getWidth()
  {
    if(asset!=null)
    {
        return asset.getWidth();
    }else{
      return 544;
    }
  }

  public final synchronized boolean isPastEnd(long timeUs)
  {
    boolean bool = false;
    if (this.asset != null)
    {
        if (this.asset.isPastEnd(timeUs)) {
            bool = true;
        }
    }
    return bool;
  }
  public final synchronized boolean readFrame(byte[] dest, long timeUs)
  {
    boolean bool = false;
    if(this.asset !=null)
    {
        // Returns true only when the asset reports that it filled dest for timeUs; with no asset,
        // dest is left untouched.
        if (asset.getFrame(dest, timeUs))
        {
            bool = true;
        }
    }
    return bool;
  }

  public final int getHeight()
  {
    if(asset!=null)
       return asset.getHeight();
    else
      return 960;
  }
  public final boolean isRgbaMode()
  {
    if(asset !=null)
        return asset.isRgbaMode();
    else
        return false;
  }
    public final void retain()
    {
      if(asset!=null)
        asset.retain();
    }

  @Override
  public final void release()
  {
    if(asset!=null)
    {
      asset.release();
      // Clearing the field makes a second release do nothing and sends every later call to the
      // defaults.
      asset =null;
    }
  }
}
