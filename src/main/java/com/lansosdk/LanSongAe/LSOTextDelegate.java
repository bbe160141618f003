/*
 * Returns each source text unchanged. On first sight it records the text in a map keyed by itself,
 * and later calls return that stored value.
 */
package com.lansosdk.LanSongAe;

import java.util.HashMap;
import java.util.Map;

public  class LSOTextDelegate {
    private  Map textCache = new HashMap();

    private boolean enabled=true;

    LSOTextDelegate() {
    }

    public final String getText(String sourceText) {
       if(enabled){
           if (textCache.containsKey(sourceText)) {
               return (String) textCache.get(sourceText);
           }else{
               textCache.put(sourceText,sourceText);
               return sourceText;
           }
       }
       return sourceText;
    }
}
