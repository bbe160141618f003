/*
 * Keeps a text layer's AeTextDocument list and, when that list is non-null, a parallel list
 * holding each document's text string in the same order.
 */
package com.lansosdk.LanSongAe;

import com.lansosdk.LanSongAe.model.AeTextDocument;

import java.util.ArrayList;
import java.util.List;

public class LSOAeTextLayerInfo {

    public LSOAeTextLayerInfo(String layerName,List textItems){
        this.textItems=textItems;

        if(this.textItems!=null){
            texts=new ArrayList<>();
            for(AeTextDocument textDocument:(List<AeTextDocument>) this.textItems){
                this.texts.add(textDocument.text);
            }
        }
    }

    private List texts;

    private List textItems;


}
