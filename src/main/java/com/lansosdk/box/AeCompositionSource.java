/*
 * Combines the two content interfaces and adds one accessor that supplies the composition source.
 */
package com.lansosdk.box;

public interface AeCompositionSource extends com.lansosdk.LanSongAe.content.base.AeContent, com.lansosdk.aex.content.base.AexContent{
    com.lansosdk.aex.content.model.CompositionSource getCompositionSource();
}
