/*
 * Fills the option lists kept as static fields on AppData with fixed SettingItem rows, and fetches
 * further lists from the server into other AppData fields. loadAllIfNeeded asks isAllDataLoaded
 * whether eighteen local lists already have rows; if any one is empty it runs every fill method,
 * and each fill clears its list before adding rows in display order. loadAll starts ten requests
 * through ApiClient, each wrapped by ObservableDecorator.decorate. On success a request copies its
 * content into a new ArrayList on an AppData field and, if a Handler was given, sends a numbered
 * empty message. A caller that reads a network-loaded field right after loadAll may still see the
 * old value until that message arrives.
 */
package com.dalmeren.common;

import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.dalmeren.data.AppData;
import com.dalmeren.handdraw.data.HandDrawCategoryResult;
import com.dalmeren.request.ApiClient;
import com.dalmeren.request.ApiSubcriber;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.subtitles.entity.BgResult;
import com.dalmeren.subtitles.entity.FontPage;
import com.dalmeren.subtitles.entity.ListData;
import com.dalmeren.subtitles.entity.PageData;
import com.dalmeren.subtitles.entity.SettingItem;
import com.dalmeren.subtitles.entity.StyleEntity;
import com.dalmeren.subtitles.entity.StyleResult;
import com.dalmeren.text.impl.VoiceType;
import com.dalmeren.util.CommUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import rx.Subscriber;

/**
 * Holds no list data itself, so every instance reads and writes the same AppData fields. Each
 * network result replaces the field it targets, so when two loaders fetch the same list, the
 * response that arrives last is the one kept.
 */
public class EditorDataLoader {

    /**
     * Optional target for the completion messages the network loaders send. It is null when the
     * no-argument constructor is used, and each sender checks for null first, so results still
     * reach AppData with no notification.
     */
    private Handler handler;

    /**
     * Creates a loader with no Handler. The fill methods behave the same, and the network loaders
     * update AppData but send no messages.
     */
    public EditorDataLoader(){
    }

    /**
     * Keeps the Handler so network loaders can post numbered empty messages to it after storing a
     * result. sendEmptyMessage queues the message on the Handler's own thread, so the receiver
     * runs there and not inside the Rx callback.
     */
    public EditorDataLoader(Handler handler){
        this.handler =handler;
    }

    /**
     * Fetches one list of background images for the category string below and stores it in
     * AppData.meltGifs. Unlike the other background loaders it sends no Handler message, so
     * nothing is told when it finishes. It is private and is reached only through loadAll.
     */
    private void loadMeltGifs() {
        // The request is wrapped by ObservableDecorator.decorate before subscribing. Its two int
        // arguments, 0 and 20, are the same ones used by the motion, hot and other 20-item
        // background requests.
        ObservableDecorator.decorate(ApiClient.getInstance().getBgImages("溶图GIF", 0, 20))
                .subscribe(new Subscriber<BgResult>() {
                    // Nothing is done on completion, because the result has already been stored in
                    // onNext.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only prints the stack trace. AppData.meltGifs keeps
                        // whatever it held before, which is its initial value if no earlier load
                        // succeeded.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BgResult bgResult) {
                        // Both the data wrapper and its content list are null-checked. If either
                        // is null the field is left as it was rather than cleared.
                        ListData listdata = bgResult.getData();
                        if (listdata!=null){
                            List list = listdata.getContent();
                            if(list!=null){
                                // The new ArrayList copies the element references, so later
                                // changes to the response list do not reach AppData.meltGifs. An
                                // empty content list still replaces the field, leaving it empty.
                                AppData.meltGifs = new ArrayList<>(list);
                            }
                        }
                    }
                });
    }

    /**
     * Decides whether loadAllIfNeeded can skip its work, by testing that each locally filled
     * option list already has at least one row.
     */
    private boolean isAllDataLoaded(){

        // Returns true only when all eighteen lists are non-empty. A single empty list, for
        // example AppData.languages after being cleared elsewhere, makes loadAllIfNeeded rebuild
        // every list, not just that one. AppData.voiceTypes and the network-loaded fields such as
        // featuredList play no part in the test.
        if (AppData.baseColors.size()!=0
                && AppData.textColors.size()!=0
                && AppData.colorPresets.size()!=0
                && AppData.maskColors.size()!=0
                && AppData.motions.size()!=0
                && AppData.threeDMotions.size()!=0
                && AppData.meltImages.size()!=0
                && AppData.karaokePresets.size()!=0
                && AppData.languages.size()!=0
                && AppData.effects.size()!=0
                && AppData.musicNotes.size()!=0
                && AppData.textStyles.size()!=0
                && AppData.titleStyles.size()!=0
                && AppData.fontSizes.size()!=0
                && AppData.voiceOptions.size()!=0
                && AppData.rotations.size()!=0
                && AppData.fancyTextStyles.size()!=0
                && AppData.templates.size()!=0) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds AppData.colorPresets as 45 rows with ids 0 to 44 and no labels. Each value is a
     * pair of hex colors separated by a comma, so a reader has to split on the comma before
     * parsing either color.
     */
    private void fillColorPresets(){
        // Clearing first makes the method repeatable: calling it twice leaves 45 rows, not 90.
        AppData.colorPresets.clear();

        // As in the other fill methods, the first row has -1 as its second argument while the rest
        // use 0. Its value repeats one color twice, so it still has the two-part shape the other
        // rows have.
        AppData.colorPresets.add(new SettingItem(0, -1, "","#FEE231,#FEE231"));
        // Here the id written first equals the list index, so row n sits at index n. A caller can
        // use either one to find a preset.
        AppData.colorPresets.add(new SettingItem(1, 0, "","#81D2B1,#FF5850"));
        AppData.colorPresets.add(new SettingItem(2, 0, "","#F2D0B4,#C03C48"));
        AppData.colorPresets.add(new SettingItem(3, 0, "","#5BBCFC,#EC6C86"));
        AppData.colorPresets.add(new SettingItem(4, 0, "","#786CA6,#F0CD71"));
        AppData.colorPresets.add(new SettingItem(5, 0, "","#846BC3,#E6ADC8"));
        AppData.colorPresets.add(new SettingItem(6, 0, "","#BFFC9D,#A0FCE0"));
        AppData.colorPresets.add(new SettingItem(7, 0, "","#FFD470,#FFAE80"));
        AppData.colorPresets.add(new SettingItem(8, 0, "","#6BB1ED,#F9F4C6"));
        AppData.colorPresets.add(new SettingItem(9, 0, "","#676662,#959C59"));
        AppData.colorPresets.add(new SettingItem(10, 0, "","#A34F83,#613168"));
        AppData.colorPresets.add(new SettingItem(11, 0, "","#9BA9EE,#5A51B0"));
        AppData.colorPresets.add(new SettingItem(12, 0, "","#4B3231,#B32623"));
        AppData.colorPresets.add(new SettingItem(13, 0, "","#455C7C,#A56681"));
        AppData.colorPresets.add(new SettingItem(14, 0, "","#53615D,#BFB496"));
        AppData.colorPresets.add(new SettingItem(15, 0, "","#3E8DB9,#D28F57"));
        AppData.colorPresets.add(new SettingItem(16, 0, "","#DF6698,#8C7ADF"));
        AppData.colorPresets.add(new SettingItem(17, 0, "","#B03F4C,#71234D"));
        AppData.colorPresets.add(new SettingItem(18, 0, "","#39114B,#B04739"));
        AppData.colorPresets.add(new SettingItem(19, 0, "","#36B788,#91C83F"));
        AppData.colorPresets.add(new SettingItem(20, 0, "","#F0F49D,#D4D051"));
        AppData.colorPresets.add(new SettingItem(21, 0, "","#01E076,#0491CF"));
        AppData.colorPresets.add(new SettingItem(22, 0, "","#FB7032,#FAC763"));
        AppData.colorPresets.add(new SettingItem(23, 0, "","#88DCD8,#A4C0E4"));
        AppData.colorPresets.add(new SettingItem(24, 0, "","#8B7E51,#C4BAA3"));
        AppData.colorPresets.add(new SettingItem(25, 0, "","#E6CAA9,#F06C69"));
        AppData.colorPresets.add(new SettingItem(26, 0, "","#512756,#E48C29"));
        AppData.colorPresets.add(new SettingItem(27, 0, "","#6EBFA3,#D6BC5B"));
        AppData.colorPresets.add(new SettingItem(28, 0, "","#CDD7FB,#DFE0E7"));
        AppData.colorPresets.add(new SettingItem(29, 0, "","#2F5BF3,#1934DD"));
        AppData.colorPresets.add(new SettingItem(30, 0, "","#E3BBC9,#FEF5DC"));
        AppData.colorPresets.add(new SettingItem(31, 0, "","#60ADDB,#D1E8F7"));
        AppData.colorPresets.add(new SettingItem(32, 0, "","#118008,#073505"));
        AppData.colorPresets.add(new SettingItem(33, 0, "","#46BFDF,#5798E3"));
        AppData.colorPresets.add(new SettingItem(34, 0, "","#4B537E,#E8977B"));
        AppData.colorPresets.add(new SettingItem(35, 0, "","#429053,#315777"));
        AppData.colorPresets.add(new SettingItem(36, 0, "","#F46762,#FCD9D9"));
        AppData.colorPresets.add(new SettingItem(37, 0, "","#083572,#179DC9"));
        AppData.colorPresets.add(new SettingItem(38, 0, "","#DB9B58,#77D3A4"));
        AppData.colorPresets.add(new SettingItem(39, 0, "","#E28E83,#BB4D4F"));
        AppData.colorPresets.add(new SettingItem(40, 0, "","#553860,#B39BBD"));
        AppData.colorPresets.add(new SettingItem(41, 0, "","#FF9B06,#8F4E28"));
        AppData.colorPresets.add(new SettingItem(42, 0, "","#9201E0,#C879FE"));
        AppData.colorPresets.add(new SettingItem(43, 0, "","#FBEC32,#FA6663"));
        AppData.colorPresets.add(new SettingItem(44, 0, "","#D3D6D3,#696965"));
    }

    /**
     * Rebuilds AppData.karaokePresets as 22 rows with ids 0 to 21, written as n+1 so that id and
     * list index stay equal. Each value is two hex colors separated by a comma, and every row
     * except id 1 has #FFFFFF as its second color.
     */
    private void fillKaraokePresets(){
        AppData.karaokePresets.clear();

        //颜色
        AppData.karaokePresets.add(new SettingItem(0, -1, "","#FEE231,#FFFFFF"));
        // This second row is the only one in the list with 2 as its second argument. Like the
        // first row, it has an empty label.
        AppData.karaokePresets.add(new SettingItem(0+1, 2, "","#FF3E96,#FFB6C1"));
        // From here each row carries a text_kalaokN label. The suffix does not track the id: id 2
        // carries text_kalaok1, while id 15 carries text_kalaok20. Find rows by id or by index,
        // not by the label suffix.
        AppData.karaokePresets.add(new SettingItem(1+1, 0, "text_kalaok1","#5113FF,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(2+1, 0, "text_kalaok2","#DF009B,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(3+1, 0, "text_kalaok3","#C93A15,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(4+1, 0, "text_kalaok4","#0BB056,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(5+1, 0, "text_kalaok5","#E4276B,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(6+1, 0, "text_kalaok6","#13CFD3,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(7+1, 0, "text_kalaok7","#DE911A,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(8+1, 0, "text_kalaok9","#FB76A7,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(9+1, 0, "text_kalaok10","#FCAA7B,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(10+1, 0, "text_kalaok11","#F8E71C,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(11+1, 0, "text_kalaok12","#7ED321,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(12+1, 0, "text_kalaok13","#7EBAFF,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(13+1, 0, "text_kalaok14","#C989FF,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(14+1, 0, "text_kalaok20","#7D8C6F,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(15+1, 0, "text_kalaok21","#0E4BA3,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(16+1, 0, "text_kalaok22","#580075,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(17+1, 0, "text_kalaok23","#5D5BE4,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(18+1, 0, "text_kalaok24","#5C19EA,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(19+1, 0, "text_kalaok25","#3DFFDF,#FFFFFF"));
        AppData.karaokePresets.add(new SettingItem(20+1, 0, "text_kalaok26","#906D27,#FFFFFF"));
    }


    /**
     * Rebuilds AppData.languages with an empty first row followed by 21 rows, ids 1 to 21, whose
     * values are language codes. Most are two-letter ISO 639-1 codes such as en and ja.
     */
    public void fillLanguages(){
        AppData.languages.clear();

        // The first row has an empty label and an empty value, so code that reads its value gets
        // an empty string rather than a code.
        AppData.languages.add(new SettingItem(0, -1, "",""));
        AppData.languages.add(new SettingItem(1, 0, "text_langue_yingyu","en"));
        AppData.languages.add(new SettingItem(2, 0, "text_langue_yueyu","yue"));
        AppData.languages.add(new SettingItem(3, 0, "text_langue_ribenyu","ja"));
        AppData.languages.add(new SettingItem(4, 0, "text_langue_hanyu","ko"));
        AppData.languages.add(new SettingItem(5, 0, "text_langue_fayu","fr"));
        AppData.languages.add(new SettingItem(6, 0, "text_langue_eyu","ru"));
        AppData.languages.add(new SettingItem(7, 0, "text_langue_taiyu","th"));
        AppData.languages.add(new SettingItem(8, 0, "text_langue_alabo","ar"));
        AppData.languages.add(new SettingItem(9, 0, "text_langue_bolanyu","pl"));
        AppData.languages.add(new SettingItem(10, 0, "text_langue_danmaiyu","da"));
        AppData.languages.add(new SettingItem(11, 0, "text_langue_deyu","de"));
        AppData.languages.add(new SettingItem(12, 0, "text_langue_fenlanyu","fi"));
        AppData.languages.add(new SettingItem(13, 0, "text_langue_helanyu","nl"));
        AppData.languages.add(new SettingItem(14, 0, "text_langue_jiekeyu","cs"));
        AppData.languages.add(new SettingItem(15, 0, "text_langue_putaoyu","pt"));
        AppData.languages.add(new SettingItem(16, 0, "text_langue_ruidianyu","sv"));
        AppData.languages.add(new SettingItem(17, 0, "text_langue_xibanya","es"));
        AppData.languages.add(new SettingItem(18, 0, "text_langue_xilayu","el"));
        AppData.languages.add(new SettingItem(19, 0, "text_langue_xiongyali","hu"));
        AppData.languages.add(new SettingItem(20, 0, "text_langue_yuenanyu","vi"));
        // The values mix code systems. yue is a three-letter ISO 639-3 code, and pinyin is a plain
        // word rather than a language code, so they cannot be handled the same way as en or fr.
        AppData.languages.add(new SettingItem(21, 0, "text_langue_pinyin","pinyin"));
    }

    /**
     * Rebuilds AppData.textStyles with six rows whose ids equal their numeric string values: 0, 1,
     * 3, 4, 5 and 6. fillSubtitleStyles writes the same rows to the same list, and loadAllIfNeeded
     * calls it later, so its rows are the ones that remain.
     */
    public void fillTextStyles(){
        AppData.textStyles.clear();

        AppData.textStyles.add(new SettingItem(0, -1, "","0"));
        AppData.textStyles.add(new SettingItem(1, 0, "text_style1","1"));
        // Ids are written as n+1 starting from 2+1, so no row has id 2 or value 2. Index 2 of the
        // list holds id 3, and index and id differ by one from here on.
        AppData.textStyles.add(new SettingItem(2+1, 0, "text_style3","3"));
        AppData.textStyles.add(new SettingItem(3+1, 0, "text_style4","4"));
        AppData.textStyles.add(new SettingItem(4+1, 0, "text_style5","5"));
        AppData.textStyles.add(new SettingItem(5+1, 0, "text_style6","6"));
    }

    /**
     * Rebuilds AppData.fancyTextStyles with 21 rows, ids 0 to 20. Each value is either "0" or a
     * dash-separated string: a leading digit, a comma list of hex colors and, in rows starting
     * with 2, a further comma list of rising decimals between 0 and 1, one for each color.
     */
    public void fillFancyTextStyles(){
        AppData.fancyTextStyles.clear();
        // Unlike most first rows, this one has a non-empty label, text_no2_ico, and its value is
        // "0".
        AppData.fancyTextStyles.add(new SettingItem(0, -1,"text_no2_ico","0"));
        // Rows starting with 3- carry exactly six colors and no decimal list. Row 1 splits on the
        // dash into "3" and its six-color list.
        AppData.fancyTextStyles.add(new SettingItem(1, 0, "text_huashizimu1","3-#871AB5,#0657CC,#CC0005,#F05CC5,#52B915,#FFCC07"));
        AppData.fancyTextStyles.add(new SettingItem(2, 0, "text_huashizimu2","3-#FD0100,#FFFF00,#00FD03,#00FEFE,#FD02FD,#00FD03"));
        AppData.fancyTextStyles.add(new SettingItem(3, 0, "text_huashizimu3","3-#B8E886,#BD10E0,#F8E71C,#F40E85,#50E3C1,#FECE73"));
        AppData.fancyTextStyles.add(new SettingItem(4, 0, "text_huashizimu4","3-#FD9547,#52A6DF,#4486E9,#FD9547,#4587E8,#AB62F0"));
        AppData.fancyTextStyles.add(new SettingItem(5, 0, "text_huashizimu5","3-#ED4BBF,#7A5FF3,#30DDFE,#FA48B9,#38E9FE,#346AFD"));
        // Rows starting with 2- split on the dash into three parts whose colors and decimals pair
        // in order. In row 6, #FFE068 goes with 0.05, #FE7F00 with 0.34, #AC7BFF with 0.75 and
        // #FF2F2F with 1.0. Each decimal is written with a trailing f, which must be accepted or
        // stripped when the string is parsed.
        AppData.fancyTextStyles.add(new SettingItem(6, 0, "text_huashizimu6","2-#FFE068,#FE7F00,#AC7BFF,#FF2F2F-0.05f,0.34f,0.75f,1.0f"));
        AppData.fancyTextStyles.add(new SettingItem(7, 0, "text_huashizimu7","2-#5E58ED,#85F9FF,#CE0CF7,#720FF9-0.0f,0.24f,0.71f,1.0f"));
        AppData.fancyTextStyles.add(new SettingItem(8, 0, "text_huashizimu8","2-#8EEF70,#42C8EE,#6EF6C2-0.0f,0.46f,0.96f"));
        AppData.fancyTextStyles.add(new SettingItem(9, 0, "text_huashizimu9","2-#2F69FF,#FF8CB6,#FFE068-0.0f,0.41f,1.0f"));
        AppData.fancyTextStyles.add(new SettingItem(10, 0, "text_huashizimu10","2-#FFBB12,#FFA1E5,#FFFF47-0.1f,0.66f,1.0f"));
        AppData.fancyTextStyles.add(new SettingItem(11, 0, "text_huashizimu11","2-#B942DC,#F85A38,#2101FC,#B440DD-0.1f,0.46f,0.66f,1.0f"));
        AppData.fancyTextStyles.add(new SettingItem(12, 0, "text_huashizimu12","2-#FFC22C,#9EFF2F,#A95FFF,#079BFF-0.0f,0.35f,0.64f,1.0f"));
        AppData.fancyTextStyles.add(new SettingItem(13, 0, "text_huashizimu13","2-#2FFFF3,#56FE8F,#FFE068-0.0f,0.39f,0.8f"));
        AppData.fancyTextStyles.add(new SettingItem(14, 0, "text_huashizimu14","2-#FF0000,#FFB742,#CC2CFF-0.0f,0.39f,1.0f"));
        // Rows 15 to 17 have value "0", the same as the first row, and differ from it only in id
        // and label.
        AppData.fancyTextStyles.add(new SettingItem(15, 0, "text_huashizimu15","0"));
        AppData.fancyTextStyles.add(new SettingItem(16, 0, "text_huashizimu16","0"));
        AppData.fancyTextStyles.add(new SettingItem(17, 0, "text_huashizimu17","0"));
        AppData.fancyTextStyles.add(new SettingItem(18, 0, "text_huashizimu18","2-#6CE327,#56FE8F,#688DFF-0.0f,0.45f,0.94f"));
        AppData.fancyTextStyles.add(new SettingItem(19, 0, "text_huashizimu19","2-#12A7FF,#FFA1E5,#FF4747-0.1f,0.45f,1.0f"));
        AppData.fancyTextStyles.add(new SettingItem(20, 0, "text_huashizimu20","2-#F8B738,#A679FF,#01FCCF-0.1f,0.66f,1.0f"));
    }

    /**
     * Rebuilds AppData.fontSizes with 15 rows, ids 0 to 14. Their values are whole-number sizes
     * stored as strings and rise from "12" to "72".
     */
    public void fillFontSizes(){
        AppData.fontSizes.clear();
        // The first row's value, "15", does not occur in any other row, so it cannot be matched to
        // a labelled row by value.
        AppData.fontSizes.add(new SettingItem(0, -1,"","15"));

        // Ids are written as n+1 so that id k sits at index k. For example, index 5 is id 5 with
        // value "20".
        AppData.fontSizes.add(new SettingItem(0+1, 0, "text_size_ico1","12"));
        AppData.fontSizes.add(new SettingItem(1+1, 0, "text_size_ico2","14"));
        AppData.fontSizes.add(new SettingItem(2+1, 0, "text_size_ico3","16"));
        AppData.fontSizes.add(new SettingItem(3+1, 0, "text_size_ico4","18"));
        AppData.fontSizes.add(new SettingItem(4+1, 0, "text_size_ico5","20"));
        AppData.fontSizes.add(new SettingItem(5+1, 0, "text_size_ico6","24"));
        AppData.fontSizes.add(new SettingItem(6+1, 0, "text_size_ico7","26"));
        AppData.fontSizes.add(new SettingItem(7+1, 0, "text_size_ico8","30"));
        AppData.fontSizes.add(new SettingItem(8+1, 0, "text_size_ico9","36"));
        AppData.fontSizes.add(new SettingItem(9+1, 0, "text_size_ico10","40"));
        AppData.fontSizes.add(new SettingItem(10+1, 0, "text_size_ico11","48"));
        AppData.fontSizes.add(new SettingItem(11+1, 0, "text_size_ico12","54"));
        AppData.fontSizes.add(new SettingItem(12+1, 0, "text_size_ico13","64"));
        AppData.fontSizes.add(new SettingItem(13+1, 0, "text_size_ico14","72"));
    }

    /**
     * Rebuilds AppData.titleStyles with seven rows whose id, list index and value string all
     * agree, from 0 to 6. Only the first row has no label.
     */
    public void fillTitleStyles(){
        AppData.titleStyles.clear();
        AppData.titleStyles.add(new SettingItem(0, -1, "","0"));
        AppData.titleStyles.add(new SettingItem(1, 0, "title_miaobian1","1"));
        AppData.titleStyles.add(new SettingItem(2, 0, "title_miaobian2","2"));
        AppData.titleStyles.add(new SettingItem(3, 0, "title_miaobian3","3"));
        AppData.titleStyles.add(new SettingItem(4, 0, "title_miaobian4","4"));
        AppData.titleStyles.add(new SettingItem(5, 0, "title_miaobian5","5"));
        AppData.titleStyles.add(new SettingItem(6, 0, "title_miaobian6","6"));
    }

    /**
     * Rebuilds AppData.templates with ten rows, ids 0 to 9. Each value is the label with _bg
     * appended, and the unlabelled first row uses text_muban0_bg.
     */
    public void fillTemplates(){
        AppData.templates.clear();
        AppData.templates.add(new SettingItem(0, -1,"","text_muban0_bg"));
        AppData.templates.add(new SettingItem(1, 0, "text_muban1","text_muban1_bg"));
        AppData.templates.add(new SettingItem(2, 0, "text_muban2","text_muban2_bg"));
        AppData.templates.add(new SettingItem(3, 0, "text_muban3","text_muban3_bg"));
        AppData.templates.add(new SettingItem(4, 0, "text_muban4","text_muban4_bg"));
        AppData.templates.add(new SettingItem(5, 0, "text_muban5","text_muban5_bg"));
        AppData.templates.add(new SettingItem(6, 0, "text_muban6","text_muban6_bg"));
        AppData.templates.add(new SettingItem(7, 0, "text_muban7","text_muban7_bg"));
        AppData.templates.add(new SettingItem(8, 0, "text_muban8","text_muban8_bg"));
        AppData.templates.add(new SettingItem(9, 0, "text_muban9","text_muban9_bg"));
    }

    /**
     * Rebuilds AppData.voiceOptions with five rows and adds four VoiceType constants to
     * AppData.voiceTypes, a separate list that isAllDataLoaded does not check.
     */
    public void fillVoiceTypes(){
        AppData.voiceOptions.clear();

        // The first row has an empty label and an empty value, like the first row in
        // fillLanguages.
        AppData.voiceOptions.add(new SettingItem(0, -1, "",""));
        // From here the values are Chinese display words rather than codes. Ids 1 to 4 match the
        // list indexes.
        AppData.voiceOptions.add(new SettingItem(0+1, 0, "edit_voice_nor0","原声"));
        AppData.voiceOptions.add(new SettingItem(1+1, 0, "edit_voice_nor1","可爱"));
        AppData.voiceOptions.add(new SettingItem(2+1, 0, "edit_voice_nor2","浑厚"));
        AppData.voiceOptions.add(new SettingItem(3+1, 0, "edit_voice_nor3","甜美"));

        // These appends go to a different list from the rows above. The constants are added in the
        // order VT_NONE, VT_XIAOWANZI, VT_DASHU, VT_TIANMEI, and that is the order a caller gets
        // when reading the list by index.
        AppData.voiceTypes.add(VoiceType.VT_NONE);
        AppData.voiceTypes.add(VoiceType.VT_XIAOWANZI);
        AppData.voiceTypes.add(VoiceType.VT_DASHU);
        AppData.voiceTypes.add(VoiceType.VT_TIANMEI);
    }

    /**
     * 加载大部分设置数据到内存。
     */
    public void loadAllIfNeeded(){
        // Returns at once when every list checked by isAllDataLoaded already has rows, so repeated
        // calls cost only eighteen size checks.
        if (isAllDataLoaded()) return;

        // Each fill clears its list before adding, so when any one list was empty, all of them are
        // rebuilt from scratch. The order of calls matters only for AppData.textStyles, which
        // fillTextStyles fills and fillSubtitleStyles then clears and fills again.
        fillBaseColors();
        fillTextColors();
        fillColorPresets();
        fillMaskColors();
        fillMotions();
        fill3DMotions();
        fillMeltLists();
        fillKaraokePresets();
        fillLanguages();
        fillEffects();
        fillMusicNotes();
        fillTextStyles();
        fillTemplates();
        fillTitleStyles();
        fillFontSizes();
        // After this call AppData.textStyles holds the six rows written by fillSubtitleStyles.
        // There is no separate subtitle-style list for isAllDataLoaded to check.
        fillSubtitleStyles();
        fillVoiceTypes();
        fillRotations();
        fillFancyTextStyles();
    }

    /**
     * 加载推荐列表。
     */
    public void loadFeaturedList() {
        // Requests a font page with arguments 0 and 30 and stores its content in
        // AppData.featuredList. It then sends message 5001 if a Handler was given.
        ObservableDecorator.decorate(ApiClient.getInstance().getNewFonts(0, 30))
                .subscribe(new ApiSubcriber<FontPage>() {
                    @Override
                    public void onResult(FontPage p) {
                        // The page wrapper and its content are both null-checked. If either is
                        // null the field is left unchanged and no message is sent.
                        PageData listdata = p.getData();
                        if (listdata != null) {
                            List list = listdata.getContent();
                            if (list != null) {
                                // The content is copied into a new ArrayList, so the stored list
                                // does not depend on the response object. An empty page still
                                // replaces the field and still sends 5001.
                                AppData.featuredList = new ArrayList<>(list);
                                // The message is sent only after the assignment, so a receiver of
                                // 5001 already sees the new AppData.featuredList.
                                if (handler != null)
                                    handler.sendEmptyMessage(5001);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Error handling is passed on to ApiSubcriber. No message is sent, and the
                        // field keeps its previous value.
                        super.onError(e);
                    }

                    @Override
                    public void onCompleted() {

                    }

                });
    }

    /**
     * Fetches one background list for its category string with arguments 0 and 30, stores it in
     * AppData.threeDBackgrounds and sends 5003.
     */
    public void load3DBackgrounds() {
        ObservableDecorator.decorate(ApiClient.getInstance().getBgImages("3D环绕", 0, 30))
                .subscribe(new Subscriber<BgResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the stack trace is printed. The field and the Handler
                        // are left untouched, so a receiver waiting for 5003 gets nothing.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BgResult bgResult) {
                        // The response object itself is not null-checked here, only its data
                        // wrapper and content.
                        ListData listdata = bgResult.getData();
                        if (listdata != null) {
                            List list = listdata.getContent();
                            if (list != null) {
                                // The assignment replaces the field with a fresh copy and does not
                                // modify the old list, so readers still holding the old list keep
                                // seeing its old contents.
                                AppData.threeDBackgrounds = new ArrayList<>(list);
                                // Sent after the assignment so the receiver can read the new list.
                                // It is skipped when either the data wrapper or its content is
                                // null.
                                if (handler != null)
                                    handler.sendEmptyMessage(5003);
                            }
                        }
                    }
                });
    }

    /**
     * Follows the same flow as load3DBackgrounds with a different category string and arguments 0
     * and 20. It stores AppData.motionBackgrounds and sends 5006.
     */
    public void loadMotionBackgrounds() {
        ObservableDecorator.decorate(ApiClient.getInstance().getBgImages("动背景", 0, 20))
                .subscribe(new Subscriber<BgResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BgResult bgResult) {
                        ListData listdata = bgResult.getData();
                        if (listdata != null) {
                            List list = listdata.getContent();
                            if (list != null) {
                                // An empty content list still counts as a result: the field
                                // becomes an empty list and 5006 is still sent.
                                AppData.motionBackgrounds = new ArrayList<>(list);
                                if (handler != null) {
                                    handler.sendEmptyMessage(5006);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Receives data through ApiSubcriber.onResult rather than onNext. On success it stores
     * AppData.handPaintedBackgrounds, requested with arguments 0 and 30, and sends 5009.
     */
    public void loadHandPaintedBackgrounds() {
        ObservableDecorator.decorate(ApiClient.getInstance().getBgImages("手绘背景", 0, 30))
                .subscribe(new ApiSubcriber<BgResult>() {
                    @Override
                    public void onResult(BgResult bgResult) {
                        // The response object is used without a null check; only the data wrapper
                        // and its content are tested below.
                        ListData listdata = bgResult.getData();

                        if (listdata != null) {
                            List list = listdata.getContent();
                            if (list != null) {
                                // Copies first, then notifies, as the other loaders do, so a
                                // receiver of 5009 can read the stored list.
                                AppData.handPaintedBackgrounds = new ArrayList<>(list);
                                if (handler != null)
                                    handler.sendEmptyMessage(5009);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Overrides the error callback to print the stack trace. Unlike
                        // loadFeaturedList it does not call super.onError, so whatever
                        // ApiSubcriber does on error is not run here.
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }

                });
    }

    /**
     * Requests a background list for its category string with arguments 0 and 20. On success
     * AppData.hotBackgrounds is replaced and 5007 is sent.
     */
    public void loadHotBackgrounds() {
        ObservableDecorator.decorate(ApiClient.getInstance().getBgImages("热背景", 0, 20))
                .subscribe(new Subscriber<BgResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BgResult bgResult) {
                        // A null data wrapper or null content leaves AppData.hotBackgrounds as it
                        // was and sends no 5007.
                        ListData listdata = bgResult.getData();
                        if (listdata != null) {
                            List list = listdata.getContent();
                            if (list != null) {
                                AppData.hotBackgrounds = new ArrayList<>(list);
                                if (handler != null)
                                    handler.sendEmptyMessage(5007);
                            }
                        }

                    }
                });
    }

    /**
     * Fetches a background list for its category string with arguments 0 and 20 into
     * AppData.backgroundImages and sends 5005. Like loadHandPaintedBackgrounds, it receives data
     * through onResult.
     */
    public void loadBackgroundImages() {
        ObservableDecorator.decorate(ApiClient.getInstance().getBgImages("背景图", 0, 20))
                .subscribe(new ApiSubcriber<BgResult>() {
                    @Override
                    public void onResult(BgResult bgResult) {
                        // Same guards as the other loaders: a null wrapper or null content stores
                        // nothing and sends no message.
                        ListData listdata = bgResult.getData();
                        if (listdata != null) {
                            List list = listdata.getContent();
                            if (list != null) {
                                AppData.backgroundImages = new ArrayList<>(list);
                                if (handler != null)
                                    handler.sendEmptyMessage(5005);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onCompleted() {

                    }

                });
    }

    /**
     * Calls getBgVideos rather than getBgImages, with arguments 0 and 20, but still receives a
     * BgResult. The content goes into AppData.hotSubtitles and 5004 is sent.
     */
    public void loadHotSubtitles() {
        ObservableDecorator.decorate(ApiClient.getInstance().getBgVideos("热门", 0, 20))
                .subscribe(new Subscriber<BgResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BgResult result) {
                        // The parsing matches the image loaders, because the video request yields
                        // the same BgResult and ListData shape.
                        ListData listdata = result.getData();
                        if (listdata != null) {
                            List list = listdata.getContent();
                            if (list != null) {
                                // The list is copied into a new ArrayList before it is stored, so
                                // later changes to the response do not reach AppData.hotSubtitles.
                                AppData.hotSubtitles = new ArrayList<>(list);
                                if (handler != null)
                                    handler.sendEmptyMessage(5004);
                            }
                        }
                    }
                });
    }

    /**
     * Fetches style templates with an empty string argument and groups the returned entities by
     * category into AppData.styleCategories. It sends 5008 once the map is stored.
     */
    public void loadStyles() {
        ObservableDecorator.decorate(ApiClient.getInstance().getStyleTemplates(""))
                .subscribe(new Subscriber<StyleResult>() {
                    // RequiresApi is a lint annotation and adds no runtime check on the device's
                    // API level.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onNext(StyleResult styleResult) {
                        // Unlike the background loaders, this one null-checks the whole result
                        // before reading it.
                        if (styleResult != null) {
                            // When data is null or CommUtil.isEmpty reports the content empty,
                            // nothing is stored and 5008 is not sent, so the previous map stays in
                            // place.
                            if (styleResult.data != null && !CommUtil.isEmpty(styleResult.data.content)) {
                                // LinkedHashMap keeps categories in the order they are first met.
                                // Entities with categories A, B, A give keys A then B, with A's
                                // list holding the first and third entities.
                                LinkedHashMap<String, List<StyleEntity>> styleMap = new LinkedHashMap<>();
                                for (StyleEntity entity : styleResult.data.content) {
                                    String cat = entity.category;
                                    // Entities whose category is null or empty are dropped, since
                                    // TextUtils.isEmpty is true for both. If every entity is
                                    // dropped, the stored map is empty, but 5008 is still sent.
                                    if (TextUtils.isEmpty(cat)) continue;

                                    // A list is created on the first entity of each category and
                                    // appended to afterwards, which keeps response order within
                                    // each category.
                                    if (styleMap.containsKey(cat)) {
                                        List<StyleEntity> list = styleMap.get(cat);
                                        list.add(entity);
                                    } else {
                                        List<StyleEntity> list = new ArrayList<>();
                                        list.add(entity);
                                        styleMap.put(cat, list);
                                    }
                                }
                                // The map is assigned only after grouping finishes, and the
                                // previous map object is not modified, so anyone still holding it
                                // keeps its old contents.
                                AppData.styleCategories = styleMap;

                                // Sent only when content was present, after the assignment, so the
                                // receiver sees the grouped map.
                                if (handler != null)
                                    handler.sendEmptyMessage(5008);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    // The error callback is empty. A failed request leaves AppData.styleCategories
                    // as it was and sends no message and no log.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * 加载手绘数据。
     */
    public void loadHandDrawData(){
        // Fetches hand-draw categories into AppData.handDrawData. No Handler message is sent, so
        // callers learn of the result only by reading the field.
        ObservableDecorator.decorate(ApiClient.getInstance().getHandDrawCategories())
                .subscribe(new Subscriber<HandDrawCategoryResult>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(HandDrawCategoryResult result) {
                        // Here the result's data is the list itself, with no content wrapper as in
                        // the background responses. A null list is skipped and leaves the field
                        // unchanged.
                        List list = result.getData();
                        if(list!=null){
                            // The copy is taken as a new ArrayList, so the stored list does not
                            // share structure with the response.
                            AppData.handDrawData = new ArrayList<>(list);
                        }
                    }
                });
    }

    /**
     * 加载所有数据。
     */
    public void loadAll(){
        // Starts ten requests one after another without waiting for any of them, so responses may
        // arrive in any order. Only eight of them notify the Handler: 5001, 5009, 5005, 5006,
        // 5007, 5004, 5003 and 5008. loadMeltGifs and loadHandDrawData update AppData without
        // sending a message.
        loadFeaturedList();
        loadHandPaintedBackgrounds();
        loadBackgroundImages();
        loadMotionBackgrounds();
        loadMeltGifs();
        loadHotBackgrounds();
        loadHotSubtitles();
        load3DBackgrounds();
        loadStyles();
        loadHandDrawData();
    }

    /**
     * Rebuilds AppData.rotations with eight rows, ids 0 to 7 matching their indexes. Values are
     * digit strings, but ids 5, 6 and 7 all carry "6", so a value cannot identify a single row;
     * match by id or by index instead.
     */
    public void fillRotations(){
        AppData.rotations.clear();
        // The first row has value "0" and no label, like the first rows of titleStyles and
        // textStyles.
        AppData.rotations.add(new SettingItem(0, -1, "","0"));
        AppData.rotations.add(new SettingItem(0+1, 0, "text_xuanzhuan_nor","1"));
        AppData.rotations.add(new SettingItem(1+1, 0, "fengge_hengpai_pre","2"));
        AppData.rotations.add(new SettingItem(2+1, 0, "fengge_shupai_pre","3"));
        AppData.rotations.add(new SettingItem(3+1, 0, "text_youshang_nor","4"));
        AppData.rotations.add(new SettingItem(4+1, 0, "text_youxia_nor","6"));
        AppData.rotations.add(new SettingItem(5+1, 0, "text_zuoshang_nor","6"));
        AppData.rotations.add(new SettingItem(6+1, 0, "text_zuoxxia_nor","6"));
    }

    /**
     * Rebuilds AppData.textColors with 77 rows. Ids up to 52, plus the extra id 76, hold one hex
     * color each. Ids 53 to 75 hold three colors separated by commas, so callers must split on the
     * commas before parsing.
     */
    public void fillTextColors(){
        AppData.textColors.clear();

        // The first row's value, #FFFFFF, also appears at id 3; the two rows differ only in id and
        // label.
        AppData.textColors.add(new SettingItem(0, -1, "","#FFFFFF"));
        AppData.textColors.add(new SettingItem(0+1, 0, "text_zitiyanse1","#EF262B"));
        AppData.textColors.add(new SettingItem(1+1, 0, "text_zitiyanse2","#840CC7"));
        AppData.textColors.add(new SettingItem(2+1, 0, "text_zitiyanse3","#FFFFFF"));
        AppData.textColors.add(new SettingItem(3+1, 0, "text_zitiyanse4","#000000"));
        AppData.textColors.add(new SettingItem(4+1, 0, "text_zitiyanse5","#1594FF"));
        AppData.textColors.add(new SettingItem(5+1, 0, "text_zitiyanse6","#7D8C6F"));
        AppData.textColors.add(new SettingItem(6+1, 0, "text_zitiyanse7","#C6C6C6"));
        AppData.textColors.add(new SettingItem(7+1, 0, "text_zitiyanse8","#FF8913"));
        AppData.textColors.add(new SettingItem(8+1, 0, "text_zitiyanse9","#0BB056"));
        AppData.textColors.add(new SettingItem(9+1, 0, "text_zitiyanse10","#7ED321"));
        AppData.textColors.add(new SettingItem(10+1, 0, "text_zitiyanse11","#427505"));
        AppData.textColors.add(new SettingItem(11+1, 0, "text_zitiyanse12","#13CFD3"));
        AppData.textColors.add(new SettingItem(12+1, 0, "text_zitiyanse13","#5113FF"));
        AppData.textColors.add(new SettingItem(13+1, 0, "text_zitiyanse14","#DF009B"));
        AppData.textColors.add(new SettingItem(14+1, 0, "text_zitiyanse15","#F5A622"));
        AppData.textColors.add(new SettingItem(15+1, 0, "text_zitiyanse16","#F8E71C"));
        AppData.textColors.add(new SettingItem(16+1, 0, "text_zitiyanse17","#FFF8A2"));
        AppData.textColors.add(new SettingItem(17+1, 0, "text_zitiyanse18","#8B572A"));
        AppData.textColors.add(new SettingItem(18+1, 0, "text_zitiyanse19","#C989FF"));
        AppData.textColors.add(new SettingItem(19+1, 0, "text_zitiyanse20","#C1CBD5"));
        // The row with id 76 is placed between ids 20 and 21, so from here list index and id
        // differ. Index 21 holds id 76, and index 22 holds id 21.
        AppData.textColors.add(new SettingItem(75+1, 0, "text_zitiyanse76","#AFAFB2"));
        AppData.textColors.add(new SettingItem(20+1, 0, "text_zitiyanse21","#939391"));
        AppData.textColors.add(new SettingItem(21+1, 0, "text_zitiyanse22","#8596A6"));
        AppData.textColors.add(new SettingItem(22+1, 0, "text_zitiyanse23","#9CA8B9"));
        AppData.textColors.add(new SettingItem(23+1, 0, "text_zitiyanse24","#E9E9E7"));
        AppData.textColors.add(new SettingItem(24+1, 0, "text_zitiyanse25","#FFFAF4"));
        AppData.textColors.add(new SettingItem(25+1, 0, "text_zitiyanse26","#E7CD9F"));
        AppData.textColors.add(new SettingItem(26+1, 0, "text_zitiyanse27","#A47C7F"));
        AppData.textColors.add(new SettingItem(27+1, 0, "text_zitiyanse28","#B1A191"));
        AppData.textColors.add(new SettingItem(28+1, 0, "text_zitiyanse29","#EABBDC"));
        AppData.textColors.add(new SettingItem(29+1, 0, "text_zitiyanse30","#D399AB"));
        AppData.textColors.add(new SettingItem(30+1, 0, "text_zitiyanse31","#CCC2C3"));
        AppData.textColors.add(new SettingItem(31+1, 0, "text_zitiyanse32","#E9ECE2"));
        AppData.textColors.add(new SettingItem(32+1, 0, "text_zitiyanse33","#CBD7F4"));
        AppData.textColors.add(new SettingItem(33+1, 0, "text_zitiyanse34","#D4CDEC"));
        AppData.textColors.add(new SettingItem(34+1, 0, "text_zitiyanse35","#F9E5CD"));
        AppData.textColors.add(new SettingItem(35+1, 0, "text_zitiyanse36","#E9E8CF"));
        AppData.textColors.add(new SettingItem(36+1, 0, "text_zitiyanse37","#D1D0BC"));
        AppData.textColors.add(new SettingItem(37+1, 0, "text_zitiyanse38","#AF9E87"));
        AppData.textColors.add(new SettingItem(38+1, 0, "text_zitiyanse39","#E9ECE2"));
        AppData.textColors.add(new SettingItem(39+1, 0, "text_zitiyanse40","#FFEAE2"));
        AppData.textColors.add(new SettingItem(40+1, 0, "text_zitiyanse41","#F2E7E5"));
        AppData.textColors.add(new SettingItem(41+1, 0, "text_zitiyanse42","#F4C5C1"));
        AppData.textColors.add(new SettingItem(42+1, 0, "text_zitiyanse43","#C49F98"));
        AppData.textColors.add(new SettingItem(43+1, 0, "text_zitiyanse44","#893737"));
        AppData.textColors.add(new SettingItem(44+1, 0, "text_zitiyanse45","#E1E6E2"));
        AppData.textColors.add(new SettingItem(45+1, 0, "text_zitiyanse46","#B7C4B4"));
        AppData.textColors.add(new SettingItem(46+1, 0, "text_zitiyanse47","#97A48B"));
        AppData.textColors.add(new SettingItem(47+1, 0, "text_zitiyanse48","#7D8C6F"));
        AppData.textColors.add(new SettingItem(48+1, 0, "text_zitiyanse49","#C9C0D2"));
        AppData.textColors.add(new SettingItem(49+1, 0, "text_zitiyanse50","#B1A3C0"));
        AppData.textColors.add(new SettingItem(50+1, 0, "text_zitiyanse51","#CAC4BD"));
        AppData.textColors.add(new SettingItem(51+1, 0, "text_zitiyanse52","#C9B8A1"));

        // From id 53 the values are three-color lists. For example, id 53 is
        // #16DFE7,#FF8F1D,#16DFE7, with the outer two colors equal.
        AppData.textColors.add(new SettingItem(52+1, 0, "text_zitiyanse53","#16DFE7,#FF8F1D,#16DFE7"));
        AppData.textColors.add(new SettingItem(53+1, 0, "text_zitiyanse54","#FFFFFF,#FF0103,#FFFFFF"));
        AppData.textColors.add(new SettingItem(54+1, 0, "text_zitiyanse55","#FFFFFF,#FF63EA,#FFFFFF"));
        AppData.textColors.add(new SettingItem(55+1, 0, "text_zitiyanse56","#FFFFFF,#FF8F1D,#FFFFFF"));
        AppData.textColors.add(new SettingItem(56+1, 0, "text_zitiyanse57","#FFFFFF,#11F7FF,#FFFFFF"));
        AppData.textColors.add(new SettingItem(57+1, 0, "text_zitiyanse58","#FFFFFF,#34FC1D,#FFFFFF"));
        AppData.textColors.add(new SettingItem(58+1, 0, "text_zitiyanse59","#FFFFFF,#AB75E8,#FFFFFF"));

        AppData.textColors.add(new SettingItem(59+1, 0, "text_zitiyanse60","#FFC812,#FFFFFF,#FFC812"));
        AppData.textColors.add(new SettingItem(60+1, 0, "text_zitiyanse61","#FFFFFF,#FFFF8B,#FFFFFF"));
        AppData.textColors.add(new SettingItem(61+1, 0, "text_zitiyanse62","#FFFFFF,#EF262B,#FF8913"));
        AppData.textColors.add(new SettingItem(62+1, 0, "text_zitiyanse63","#FFFFFF,#EF262B,#13CFD3"));
        AppData.textColors.add(new SettingItem(63+1, 0, "text_zitiyanse64","#FFFFFF,#EF262B,#32F118"));
        AppData.textColors.add(new SettingItem(64+1, 0, "text_zitiyanse65","#FFFFFF,#FF8913,#13CFD3"));
        AppData.textColors.add(new SettingItem(65+1, 0, "text_zitiyanse66","#FFFFFF,#FF8F1D,#34FC1D"));
        AppData.textColors.add(new SettingItem(66+1, 0, "text_zitiyanse67","#FFFFFF,#F85FE3,#4A90E2"));
        AppData.textColors.add(new SettingItem(67+1, 0, "text_zitiyanse68","#FFFFFF,#10D4DB,#FFFF8B"));
        AppData.textColors.add(new SettingItem(68+1, 0, "text_zitiyanse69","#9AFB96,#FBFD89,#9AFB96"));

        // The last block keeps the three-color shape; for example, id 75 lists #4412EC, #BD1EE8
        // and #FF8BCC in that order.
        AppData.textColors.add(new SettingItem(69+1, 0, "text_zitiyanse70","#FFFFFF,#FC40E5,#5113FF"));
        AppData.textColors.add(new SettingItem(70+1, 0, "text_zitiyanse71","#FFFFFF,#7EE1E6,#4698BE"));
        AppData.textColors.add(new SettingItem(71+1, 0, "text_zitiyanse72","#FF8913,#EF262B,#DF009B"));
        AppData.textColors.add(new SettingItem(72+1, 0, "text_zitiyanse73","#E7CDA0,#13CFD3,#C989FF"));
        AppData.textColors.add(new SettingItem(73+1, 0, "text_zitiyanse74","#222222,#ED0808,#222222"));
        AppData.textColors.add(new SettingItem(74+1, 0, "text_zitiyanse75","#4412EC,#BD1EE8,#FF8BCC"));
    }

    /**
     * Rebuilds AppData.baseColors with 53 rows of single hex colors, all with empty labels. The
     * first row's color, #FEE231, is also the first color in the first rows of colorPresets and
     * karaokePresets.
     */
    public void fillBaseColors(){
        AppData.baseColors.clear();

        // The first row has -1 as its second argument and the color #FEE231. The rest use 0.
        AppData.baseColors.add(new SettingItem(0, -1, "","#FEE231"));
        AppData.baseColors.add(new SettingItem(0+1, 0, "","#EF262B"));
        AppData.baseColors.add(new SettingItem(1+1, 0, "","#840CC7"));
        AppData.baseColors.add(new SettingItem(2+1, 0, "","#FFFFFF"));
        AppData.baseColors.add(new SettingItem(3+1, 0, "","#000000"));
        AppData.baseColors.add(new SettingItem(4+1, 0, "","#1594FF"));
        AppData.baseColors.add(new SettingItem(5+1, 0, "","#E7E7E7"));
        AppData.baseColors.add(new SettingItem(6+1, 0, "","#C6C6C6"));
        AppData.baseColors.add(new SettingItem(7+1, 0, "","#FF8913"));
        AppData.baseColors.add(new SettingItem(8+1, 0, "","#0BB056"));
        AppData.baseColors.add(new SettingItem(9+1, 0, "","#7ED321"));
        AppData.baseColors.add(new SettingItem(10+1, 0, "","#427505"));
        AppData.baseColors.add(new SettingItem(11+1, 0, "","#13CFD3"));
        AppData.baseColors.add(new SettingItem(12+1, 0, "","#5113FF"));
        AppData.baseColors.add(new SettingItem(13+1, 0, "","#DF009B"));
        AppData.baseColors.add(new SettingItem(14+1, 0, "","#F5A622"));
        AppData.baseColors.add(new SettingItem(15+1, 0, "","#F8E71C"));
        AppData.baseColors.add(new SettingItem(16+1, 0, "","#8B572A"));
        AppData.baseColors.add(new SettingItem(17+1, 0, "","#C989FF"));
        AppData.baseColors.add(new SettingItem(18+1, 0, "","#C1CBD5"));
        AppData.baseColors.add(new SettingItem(19+1, 0, "","#AFB0B2"));

        AppData.baseColors.add(new SettingItem(20+1, 0, "","#939391"));
        AppData.baseColors.add(new SettingItem(21+1, 0, "","#8596A6"));
        AppData.baseColors.add(new SettingItem(22+1, 0, "","#9CA8B9"));
        AppData.baseColors.add(new SettingItem(23+1, 0, "","#E9E9E7"));
        AppData.baseColors.add(new SettingItem(24+1, 0, "","#FFFAF4"));
        AppData.baseColors.add(new SettingItem(25+1, 0, "","#E7CDA0"));
        AppData.baseColors.add(new SettingItem(26+1, 0, "","#A47C7F"));
        AppData.baseColors.add(new SettingItem(27+1, 0, "","#B1A191"));
        AppData.baseColors.add(new SettingItem(28+1, 0, "","#EABBDC"));
        AppData.baseColors.add(new SettingItem(29+1, 0, "","#D196AA"));

        AppData.baseColors.add(new SettingItem(30+1, 0, "","#CCC2C3"));
        AppData.baseColors.add(new SettingItem(31+1, 0, "","#D9D0D5"));
        AppData.baseColors.add(new SettingItem(32+1, 0, "","#CBD7F4"));
        AppData.baseColors.add(new SettingItem(33+1, 0, "","#D4CDEC"));
        AppData.baseColors.add(new SettingItem(34+1, 0, "","#F9E5CD"));
        AppData.baseColors.add(new SettingItem(35, 0, "","#E9E8CF"));
        AppData.baseColors.add(new SettingItem(36+1, 0, "","#D1D0BC"));
        AppData.baseColors.add(new SettingItem(37+1, 0, "","#AF9E87"));
        AppData.baseColors.add(new SettingItem(38+1, 0, "","#E9ECE2"));
        AppData.baseColors.add(new SettingItem(39+1, 0, "","#FFEAE2"));

        AppData.baseColors.add(new SettingItem(40+1, 0, "","#F6E2E0"));
        AppData.baseColors.add(new SettingItem(41+1, 0, "","#F4C5C1"));
        AppData.baseColors.add(new SettingItem(42+1, 0, "","#C49F98"));
        AppData.baseColors.add(new SettingItem(43+1, 0, "","#893737"));
        AppData.baseColors.add(new SettingItem(44+1, 0, "","#E0E5E1"));
        AppData.baseColors.add(new SettingItem(45+1, 0, "","#B7C4B4"));
        AppData.baseColors.add(new SettingItem(46+1, 0, "","#97A48B"));
        AppData.baseColors.add(new SettingItem(47+1, 0, "","#7D8C6F"));
        AppData.baseColors.add(new SettingItem(47+1, 0, "","#CAC0D3"));
        AppData.baseColors.add(new SettingItem(49+1, 0, "","#B1A3C0"));

        AppData.baseColors.add(new SettingItem(50+1, 0, "","#CAC4BD"));
        AppData.baseColors.add(new SettingItem(51+1, 0, "","#C9B8A1"));
    }

    /**
     * Rebuilds AppData.meltImages with a blank first row and 34 rows labelled text_rongtuN with
     * values text_rongtuN_img. Each id is written as N+1, so index N holds id N+1; for example,
     * index 1 is id 2 with text_rongtu1.
     */
    public void fillMeltLists(){
        AppData.meltImages.clear();

        // The blank first row has an empty value, so a caller taking this row's value gets an
        // empty string rather than an image name.
        AppData.meltImages.add(new SettingItem(0, -1,"",""));
        AppData.meltImages.add(new SettingItem(1+1, 0, "text_rongtu1","text_rongtu1_img"));
        AppData.meltImages.add(new SettingItem(2+1, 0, "text_rongtu2","text_rongtu2_img"));
        AppData.meltImages.add(new SettingItem(3+1, 0, "text_rongtu3","text_rongtu3_img"));
        AppData.meltImages.add(new SettingItem(4+1, 0, "text_rongtu4", "text_rongtu4_img"));
        AppData.meltImages.add(new SettingItem(5+1, 0, "text_rongtu5", "text_rongtu5_img"));
        AppData.meltImages.add(new SettingItem(6+1, 0, "text_rongtu6", "text_rongtu6_img"));
        AppData.meltImages.add(new SettingItem(7+1, 0, "text_rongtu7", "text_rongtu7_img"));
        AppData.meltImages.add(new SettingItem(8+1, 0, "text_rongtu8", "text_rongtu8_img"));
        AppData.meltImages.add(new SettingItem(9+1, 0, "text_rongtu9", "text_rongtu9_img"));
        AppData.meltImages.add(new SettingItem(10+1, 0, "text_rongtu10", "text_rongtu10_img"));
        AppData.meltImages.add(new SettingItem(11+1, 0, "text_rongtu11", "text_rongtu11_img"));
        AppData.meltImages.add(new SettingItem(12+1, 0, "text_rongtu12", "text_rongtu12_img"));
        AppData.meltImages.add(new SettingItem(13+1, 0, "text_rongtu13", "text_rongtu13_img"));
        AppData.meltImages.add(new SettingItem(14+1, 0, "text_rongtu14", "text_rongtu14_img"));
        AppData.meltImages.add(new SettingItem(15+1, 0, "text_rongtu15", "text_rongtu15_img"));
        AppData.meltImages.add(new SettingItem(16+1, 0, "text_rongtu16", "text_rongtu16_img"));
        AppData.meltImages.add(new SettingItem(17+1, 0, "text_rongtu17", "text_rongtu17_img"));
        AppData.meltImages.add(new SettingItem(18+1, 0, "text_rongtu18", "text_rongtu18_img"));
        AppData.meltImages.add(new SettingItem(19+1, 0, "text_rongtu19", "text_rongtu19_img"));
        AppData.meltImages.add(new SettingItem(20+1, 0, "text_rongtu20", "text_rongtu20_img"));
        AppData.meltImages.add(new SettingItem(21+1, 0, "text_rongtu21", "text_rongtu21_img"));
        AppData.meltImages.add(new SettingItem(22+1, 0, "text_rongtu22", "text_rongtu22_img"));
        AppData.meltImages.add(new SettingItem(23+1, 0, "text_rongtu23", "text_rongtu23_img"));
        AppData.meltImages.add(new SettingItem(24+1, 0, "text_rongtu24", "text_rongtu24_img"));
        AppData.meltImages.add(new SettingItem(25+1, 0, "text_rongtu25", "text_rongtu25_img"));
        AppData.meltImages.add(new SettingItem(26+1, 0, "text_rongtu26", "text_rongtu26_img"));
        AppData.meltImages.add(new SettingItem(27+1, 0, "text_rongtu27", "text_rongtu27_img"));
        AppData.meltImages.add(new SettingItem(28+1, 0, "text_rongtu28", "text_rongtu28_img"));
        AppData.meltImages.add(new SettingItem(29+1, 0, "text_rongtu29", "text_rongtu29_img"));
        AppData.meltImages.add(new SettingItem(30+1, 0, "text_rongtu30", "text_rongtu30_img"));
        AppData.meltImages.add(new SettingItem(31+1, 0, "text_rongtu31", "text_rongtu31_img"));
        AppData.meltImages.add(new SettingItem(32+1, 0, "text_rongtu32", "text_rongtu32_img"));
        AppData.meltImages.add(new SettingItem(33+1, 0, "text_rongtu33", "text_rongtu33_img"));
        AppData.meltImages.add(new SettingItem(34+1, 0, "text_rongtu34", "text_rongtu34_img"));
    }

    /**
     * Rebuilds AppData.threeDMotions with three rows. Both non-blank rows use text_dong1_bg as
     * their value and have ids 2 and 3, one above their indexes.
     */
    public void fill3DMotions(){
        AppData.threeDMotions.clear();

        AppData.threeDMotions.add(new SettingItem(0, -1,"",""));
        AppData.threeDMotions.add(new SettingItem(1+1, 0, "text_3d1","text_dong1_bg"));
        AppData.threeDMotions.add(new SettingItem(2+1, 0, "text_3d2","text_dong1_bg"));
    }

    /**
     * Rebuilds AppData.motions with 20 rows. Every non-blank row shares the value text_dong1_bg,
     * so only id and label tell the rows apart. Ids run from 2 to 20 while the indexes run from 1
     * to 19.
     */
    public void fillMotions(){
        AppData.motions.clear();

        AppData.motions.add(new SettingItem(0, -1,"",""));
        AppData.motions.add(new SettingItem(1+1, 0, "text_dong1","text_dong1_bg"));
        AppData.motions.add(new SettingItem(2+1, 0, "text_dong2","text_dong1_bg"));
        AppData.motions.add(new SettingItem(3+1, 0, "text_dong3","text_dong1_bg"));
        AppData.motions.add(new SettingItem(4+1, 0, "text_dong4","text_dong1_bg"));
        AppData.motions.add(new SettingItem(5+1, 0, "text_dong5","text_dong1_bg"));
        AppData.motions.add(new SettingItem(6+1, 0, "text_dong6","text_dong1_bg"));
        AppData.motions.add(new SettingItem(7+1, 0, "text_dong7","text_dong1_bg"));
        AppData.motions.add(new SettingItem(8+1, 0, "text_dong8","text_dong1_bg"));
        AppData.motions.add(new SettingItem(9+1, 0, "text_dong9","text_dong1_bg"));
        AppData.motions.add(new SettingItem(10+1, 0, "text_dong10","text_dong1_bg"));
        AppData.motions.add(new SettingItem(11+1, 0, "text_dong11","text_dong1_bg"));
        AppData.motions.add(new SettingItem(12+1, 0, "text_dong12","text_dong1_bg"));
        AppData.motions.add(new SettingItem(13+1, 0, "text_dong13","text_dong1_bg"));
        AppData.motions.add(new SettingItem(14+1, 0, "text_dong14","text_dong1_bg"));
        AppData.motions.add(new SettingItem(15+1, 0, "text_dong15","text_dong1_bg"));
        AppData.motions.add(new SettingItem(16+1, 0, "text_dong16","text_dong1_bg"));
        AppData.motions.add(new SettingItem(17+1, 0, "text_dong17","text_dong1_bg"));
        AppData.motions.add(new SettingItem(18+1, 0, "text_dong18","text_dong1_bg"));
        AppData.motions.add(new SettingItem(19+1, 0, "text_dong19","text_dong1_bg"));
    }

    /**
     * Rebuilds AppData.maskColors with 35 rows of eight-digit hex colors. Read as Android's
     * #AARRGGBB form, the leading 80 is alpha 128 of 255, about half opacity. The colors mostly
     * repeat baseColors; for example, #80EF262B matches base color #EF262B.
     */
    public void fillMaskColors(){
        AppData.maskColors.clear();

        // Read the same way, the first value has alpha 00, so the default row is fully
        // transparent.
        AppData.maskColors.add(new SettingItem(0, -1,"","#00000000"));
        AppData.maskColors.add(new SettingItem(0+1, 0, "text_mengban1","#80EF262B"));
        AppData.maskColors.add(new SettingItem(1+1, 0, "text_mengban2","#80939391"));
        AppData.maskColors.add(new SettingItem(2+1, 0, "text_mengban3","#80840CC7"));
        AppData.maskColors.add(new SettingItem(3+1, 0, "text_mengban4","#80FFFFFF"));
        AppData.maskColors.add(new SettingItem(4+1, 0, "text_mengban5","#80000000"));
        AppData.maskColors.add(new SettingItem(5+1, 0, "text_mengban6","#801594FF"));
        AppData.maskColors.add(new SettingItem(6+1, 0, "text_mengban7","#80C6C6C6"));
        AppData.maskColors.add(new SettingItem(7+1, 0, "text_mengban8","#80FF8913"));
        AppData.maskColors.add(new SettingItem(8+1, 0, "text_mengban9","#805113FF"));
        AppData.maskColors.add(new SettingItem(9+1, 0, "text_mengban10","#800BB056"));
        AppData.maskColors.add(new SettingItem(10+1, 0, "text_mengban11","#807ED321"));
        AppData.maskColors.add(new SettingItem(11+1, 0, "text_mengban12","#80427505"));
        AppData.maskColors.add(new SettingItem(12+1, 0, "text_mengban13","#8013CFD3"));
        AppData.maskColors.add(new SettingItem(13+1, 0, "text_mengban14","#80DF009B"));
        AppData.maskColors.add(new SettingItem(14+1, 0, "text_mengban15","#80F5A622"));
        AppData.maskColors.add(new SettingItem(15+1, 0, "text_mengban16","#80C1CBD5"));
        AppData.maskColors.add(new SettingItem(16+1, 0, "text_mengban17","#80F8E71C"));
        AppData.maskColors.add(new SettingItem(17+1, 0, "text_mengban18","#80FFF8A2"));
        AppData.maskColors.add(new SettingItem(18+1, 0, "text_mengban19","#808B572A"));
        AppData.maskColors.add(new SettingItem(19+1, 0, "text_mengban20","#80C989FF"));
        AppData.maskColors.add(new SettingItem(20+1, 0, "text_mengban21","#80AFB0B2"));
        AppData.maskColors.add(new SettingItem(21+1, 0, "text_mengban22","#80939391"));
        AppData.maskColors.add(new SettingItem(22+1, 0, "text_mengban23","#80E7CDA0"));
        AppData.maskColors.add(new SettingItem(23+1, 0, "text_mengban24","#808596A6"));
        AppData.maskColors.add(new SettingItem(24+1, 0, "text_mengban25","#809CA8B9"));
        AppData.maskColors.add(new SettingItem(25+1, 0, "text_mengban26","#80E9E9E7"));
        AppData.maskColors.add(new SettingItem(26+1, 0, "text_mengban27","#80FFFAF4"));
        AppData.maskColors.add(new SettingItem(27+1, 0, "text_mengban28","#80A47C7F"));
        AppData.maskColors.add(new SettingItem(28+1, 0, "text_mengban29","#80B1A191"));
        AppData.maskColors.add(new SettingItem(29+1, 0, "text_mengban30","#80CBD7F4"));
        AppData.maskColors.add(new SettingItem(30+1, 0, "text_mengban31","#80EABBDC"));
        AppData.maskColors.add(new SettingItem(31+1, 0, "text_mengban32","#80D196AA"));
        AppData.maskColors.add(new SettingItem(32+1, 0, "text_mengban33","#80CCC2C3"));
        AppData.maskColors.add(new SettingItem(33 +1, 0, "text_mengban34","#80D9D0D5"));
    }

    /**
     * Clears and refills AppData.textStyles with the same six rows as fillTextStyles, ids 0, 1, 3,
     * 4, 5 and 6. Whichever of the two runs last decides the list's contents, and in
     * loadAllIfNeeded that is this method.
     */
    public void fillSubtitleStyles(){
        AppData.textStyles.clear();

        AppData.textStyles.add(new SettingItem(0, -1, "","0"));
        AppData.textStyles.add(new SettingItem(0+1, 0, "text_style1","1"));
        AppData.textStyles.add(new SettingItem(2+1, 0, "text_style3","3"));
        AppData.textStyles.add(new SettingItem(3+1, 0, "text_style4","4"));
        AppData.textStyles.add(new SettingItem(4+1, 0, "text_style5","5"));
        AppData.textStyles.add(new SettingItem(5+1, 0, "text_style6","6"));
    }

    /**
     * Rebuilds AppData.effects with 20 rows whose values are decimal strings built by
     * String.valueOf. The values are not the ids: id 1 gives "2", id 12 gives "14" and id 18 gives
     * "23". The values 1, 13 and 20 to 22 never appear.
     */
    public void fillEffects(){
        AppData.effects.clear();

        // String.valueOf(0) yields "0", so the first row's value is the same kind of string as the
        // others.
        AppData.effects.add(new SettingItem(0, -1,"",String.valueOf(0)));
        AppData.effects.add(new SettingItem(0+1, 0, "text_zimuxiaoguo_zhuzi",String.valueOf(2)));
        AppData.effects.add(new SettingItem(1+1, 0, "text_zimuxiaoguo_dandan",String.valueOf(3)));
        AppData.effects.add(new SettingItem(2+1, 0, "text_zimuxiaoguo_zuoyou",String.valueOf(4)));
        AppData.effects.add(new SettingItem(3+1, 0, "text_zimuxiaoguo_youzuo",String.valueOf(5)));
        AppData.effects.add(new SettingItem(4+1, 0, "text_zimuxiaoguo_shangxia",String.valueOf(6)));
        AppData.effects.add(new SettingItem(5+1, 0, "text_zimuxiaoguo_xiashang",String.valueOf(7)));
        AppData.effects.add(new SettingItem(6+1, 0, "text_zimuxiaoguo_xuanzhuan",String.valueOf(8)));
        AppData.effects.add(new SettingItem(7+1, 0, "text_zimuxiaoguo_feisan",String.valueOf(9)));
        AppData.effects.add(new SettingItem(8+1, 0, "text_zimuxiaoguo_gundong3",String.valueOf(10)));
        AppData.effects.add(new SettingItem(9+1, 0, "text_zimuxiaoguo_gundong5",String.valueOf(11)));
        AppData.effects.add(new SettingItem(10+1, 0, "text_zimuxiaoguo_gundong7",String.valueOf(12)));
        AppData.effects.add(new SettingItem(11+1, 0, "text_zimuxiaoguo_zhuzifangda",String.valueOf(14)));
        AppData.effects.add(new SettingItem(12+1, 0, "text_zimuxiaoguo_diaoluo",String.valueOf(15)));
        AppData.effects.add(new SettingItem(13+1, 0, "text_zimuxiaoguo_suoxiao",String.valueOf(16)));
        AppData.effects.add(new SettingItem(14+1, 0, "text_zimuxiaoguo_zhuandong",String.valueOf(17)));
        AppData.effects.add(new SettingItem(15+1, 0, "text_zimuxiaoguo_fashe",String.valueOf(18)));
        AppData.effects.add(new SettingItem(16+1, 0, "text_zimixiaoguo_tiaodong",String.valueOf(19)));
        AppData.effects.add(new SettingItem(17+1, 0, "text_zhuanchangdonghua20",String.valueOf(23)));
        AppData.effects.add(new SettingItem(18+1, 0, "text_zimuxiaoguo_gunping1",String.valueOf(24)));
        AppData.effects.add(new SettingItem(19+1, 0, "text_zimuxiaoguo_gunping2",String.valueOf(25)));

    }

    /**
     * Rebuilds AppData.musicNotes with 132 rows, ids 0 to 131 matching their indexes. Each
     * non-blank row pairs the label text_yinfu_icN with the value text_yinfuN, where N is its id.
     */
    public void fillMusicNotes(){
        AppData.musicNotes.clear();
        // As in the other lists, the first row has -1 as its second argument and empty strings.
        // Only ids 1 to 131 name an entry.
        AppData.musicNotes.add(new SettingItem(0, -1,"",""));
        AppData.musicNotes.add(new SettingItem(1, 0, "text_yinfu_ic1","text_yinfu1"));
        AppData.musicNotes.add(new SettingItem(2, 0, "text_yinfu_ic2","text_yinfu2"));
        AppData.musicNotes.add(new SettingItem(3, 0, "text_yinfu_ic3","text_yinfu3"));
        AppData.musicNotes.add(new SettingItem(4, 0, "text_yinfu_ic4","text_yinfu4"));
        AppData.musicNotes.add(new SettingItem(5, 0, "text_yinfu_ic5","text_yinfu5"));
        AppData.musicNotes.add(new SettingItem(6, 0, "text_yinfu_ic6","text_yinfu6"));
        AppData.musicNotes.add(new SettingItem(7, 0, "text_yinfu_ic7","text_yinfu7"));
        AppData.musicNotes.add(new SettingItem(8, 0, "text_yinfu_ic8","text_yinfu8"));
        AppData.musicNotes.add(new SettingItem(9, 0, "text_yinfu_ic9","text_yinfu9"));
        AppData.musicNotes.add(new SettingItem(10, 0, "text_yinfu_ic10","text_yinfu10"));
        AppData.musicNotes.add(new SettingItem(11, 0, "text_yinfu_ic11","text_yinfu11"));
        AppData.musicNotes.add(new SettingItem(12, 0, "text_yinfu_ic12","text_yinfu12"));
        AppData.musicNotes.add(new SettingItem(13, 0, "text_yinfu_ic13","text_yinfu13"));
        AppData.musicNotes.add(new SettingItem(14, 0, "text_yinfu_ic14","text_yinfu14"));
        AppData.musicNotes.add(new SettingItem(15, 0, "text_yinfu_ic15","text_yinfu15"));
        AppData.musicNotes.add(new SettingItem(16, 0, "text_yinfu_ic16","text_yinfu16"));
        AppData.musicNotes.add(new SettingItem(17, 0, "text_yinfu_ic17","text_yinfu17"));
        AppData.musicNotes.add(new SettingItem(18, 0, "text_yinfu_ic18","text_yinfu18"));
        AppData.musicNotes.add(new SettingItem(19, 0, "text_yinfu_ic19","text_yinfu19"));
        AppData.musicNotes.add(new SettingItem(20, 0, "text_yinfu_ic20","text_yinfu20"));
        AppData.musicNotes.add(new SettingItem(21, 0, "text_yinfu_ic21","text_yinfu21"));
        AppData.musicNotes.add(new SettingItem(22, 0, "text_yinfu_ic22","text_yinfu22"));
        AppData.musicNotes.add(new SettingItem(23, 0, "text_yinfu_ic23","text_yinfu23"));
        AppData.musicNotes.add(new SettingItem(24, 0, "text_yinfu_ic24","text_yinfu24"));
        AppData.musicNotes.add(new SettingItem(25, 0, "text_yinfu_ic25","text_yinfu25"));
        AppData.musicNotes.add(new SettingItem(26, 0, "text_yinfu_ic26","text_yinfu26"));
        AppData.musicNotes.add(new SettingItem(27, 0, "text_yinfu_ic27","text_yinfu27"));
        AppData.musicNotes.add(new SettingItem(28, 0, "text_yinfu_ic28","text_yinfu28"));
        AppData.musicNotes.add(new SettingItem(29, 0, "text_yinfu_ic29","text_yinfu29"));
        AppData.musicNotes.add(new SettingItem(30, 0, "text_yinfu_ic30","text_yinfu30"));
        AppData.musicNotes.add(new SettingItem(31, 0, "text_yinfu_ic31","text_yinfu31"));
        AppData.musicNotes.add(new SettingItem(32, 0, "text_yinfu_ic32","text_yinfu32"));
        AppData.musicNotes.add(new SettingItem(33, 0, "text_yinfu_ic33","text_yinfu33"));
        AppData.musicNotes.add(new SettingItem(34, 0, "text_yinfu_ic34","text_yinfu34"));
        AppData.musicNotes.add(new SettingItem(35, 0, "text_yinfu_ic35","text_yinfu35"));
        AppData.musicNotes.add(new SettingItem(36, 0, "text_yinfu_ic36","text_yinfu36"));
        AppData.musicNotes.add(new SettingItem(37, 0, "text_yinfu_ic37","text_yinfu37"));
        AppData.musicNotes.add(new SettingItem(38, 0, "text_yinfu_ic38","text_yinfu38"));
        AppData.musicNotes.add(new SettingItem(39, 0, "text_yinfu_ic39","text_yinfu39"));
        AppData.musicNotes.add(new SettingItem(40, 0, "text_yinfu_ic40","text_yinfu40"));
        AppData.musicNotes.add(new SettingItem(41, 0, "text_yinfu_ic41","text_yinfu41"));
        AppData.musicNotes.add(new SettingItem(42, 0, "text_yinfu_ic42","text_yinfu42"));
        AppData.musicNotes.add(new SettingItem(43, 0, "text_yinfu_ic43","text_yinfu43"));
        AppData.musicNotes.add(new SettingItem(44, 0, "text_yinfu_ic44","text_yinfu44"));
        AppData.musicNotes.add(new SettingItem(45, 0, "text_yinfu_ic45","text_yinfu45"));
        AppData.musicNotes.add(new SettingItem(46, 0, "text_yinfu_ic46","text_yinfu46"));
        AppData.musicNotes.add(new SettingItem(47, 0, "text_yinfu_ic47","text_yinfu47"));
        AppData.musicNotes.add(new SettingItem(48, 0, "text_yinfu_ic48","text_yinfu48"));
        AppData.musicNotes.add(new SettingItem(49, 0, "text_yinfu_ic49","text_yinfu49"));
        AppData.musicNotes.add(new SettingItem(50, 0, "text_yinfu_ic50","text_yinfu50"));
        AppData.musicNotes.add(new SettingItem(51, 0, "text_yinfu_ic51","text_yinfu51"));
        AppData.musicNotes.add(new SettingItem(52, 0, "text_yinfu_ic52","text_yinfu52"));
        AppData.musicNotes.add(new SettingItem(53, 0, "text_yinfu_ic53","text_yinfu53"));
        AppData.musicNotes.add(new SettingItem(54, 0, "text_yinfu_ic54","text_yinfu54"));
        AppData.musicNotes.add(new SettingItem(55, 0, "text_yinfu_ic55","text_yinfu55"));
        AppData.musicNotes.add(new SettingItem(56, 0, "text_yinfu_ic56","text_yinfu56"));
        AppData.musicNotes.add(new SettingItem(57, 0, "text_yinfu_ic57","text_yinfu57"));
        AppData.musicNotes.add(new SettingItem(58, 0, "text_yinfu_ic58","text_yinfu58"));
        AppData.musicNotes.add(new SettingItem(59, 0, "text_yinfu_ic59","text_yinfu59"));
        AppData.musicNotes.add(new SettingItem(60, 0, "text_yinfu_ic60","text_yinfu60"));
        AppData.musicNotes.add(new SettingItem(61, 0, "text_yinfu_ic61","text_yinfu61"));
        AppData.musicNotes.add(new SettingItem(62, 0, "text_yinfu_ic62","text_yinfu62"));
        AppData.musicNotes.add(new SettingItem(63, 0, "text_yinfu_ic63","text_yinfu63"));
        AppData.musicNotes.add(new SettingItem(64, 0, "text_yinfu_ic64","text_yinfu64"));
        AppData.musicNotes.add(new SettingItem(65, 0, "text_yinfu_ic65","text_yinfu65"));
        AppData.musicNotes.add(new SettingItem(66, 0, "text_yinfu_ic66","text_yinfu66"));
        AppData.musicNotes.add(new SettingItem(67, 0, "text_yinfu_ic67","text_yinfu67"));
        AppData.musicNotes.add(new SettingItem(68, 0, "text_yinfu_ic68","text_yinfu68"));
        AppData.musicNotes.add(new SettingItem(69, 0, "text_yinfu_ic69","text_yinfu69"));
        AppData.musicNotes.add(new SettingItem(70, 0, "text_yinfu_ic70","text_yinfu70"));
        AppData.musicNotes.add(new SettingItem(71, 0, "text_yinfu_ic71","text_yinfu71"));
        AppData.musicNotes.add(new SettingItem(72, 0, "text_yinfu_ic72","text_yinfu72"));
        AppData.musicNotes.add(new SettingItem(73, 0, "text_yinfu_ic73","text_yinfu73"));
        AppData.musicNotes.add(new SettingItem(74, 0, "text_yinfu_ic74","text_yinfu74"));
        AppData.musicNotes.add(new SettingItem(75, 0, "text_yinfu_ic75","text_yinfu75"));
        AppData.musicNotes.add(new SettingItem(76, 0, "text_yinfu_ic76","text_yinfu76"));
        AppData.musicNotes.add(new SettingItem(77, 0, "text_yinfu_ic77","text_yinfu77"));
        AppData.musicNotes.add(new SettingItem(78, 0, "text_yinfu_ic78","text_yinfu78"));
        AppData.musicNotes.add(new SettingItem(79, 0, "text_yinfu_ic79","text_yinfu79"));
        AppData.musicNotes.add(new SettingItem(80, 0, "text_yinfu_ic80","text_yinfu80"));
        AppData.musicNotes.add(new SettingItem(81, 0, "text_yinfu_ic81","text_yinfu81"));
        AppData.musicNotes.add(new SettingItem(82, 0, "text_yinfu_ic82","text_yinfu82"));
        AppData.musicNotes.add(new SettingItem(83, 0, "text_yinfu_ic83","text_yinfu83"));
        AppData.musicNotes.add(new SettingItem(84, 0, "text_yinfu_ic84","text_yinfu84"));
        AppData.musicNotes.add(new SettingItem(85, 0, "text_yinfu_ic85","text_yinfu85"));
        AppData.musicNotes.add(new SettingItem(86, 0, "text_yinfu_ic86","text_yinfu86"));
        AppData.musicNotes.add(new SettingItem(87, 0, "text_yinfu_ic87","text_yinfu87"));
        AppData.musicNotes.add(new SettingItem(88, 0, "text_yinfu_ic88","text_yinfu88"));
        AppData.musicNotes.add(new SettingItem(89, 0, "text_yinfu_ic89","text_yinfu89"));
        AppData.musicNotes.add(new SettingItem(90, 0, "text_yinfu_ic90","text_yinfu90"));
        AppData.musicNotes.add(new SettingItem(91, 0, "text_yinfu_ic91","text_yinfu91"));
        AppData.musicNotes.add(new SettingItem(92, 0, "text_yinfu_ic92","text_yinfu92"));
        AppData.musicNotes.add(new SettingItem(93, 0, "text_yinfu_ic93","text_yinfu93"));
        AppData.musicNotes.add(new SettingItem(94, 0, "text_yinfu_ic94","text_yinfu94"));
        AppData.musicNotes.add(new SettingItem(95, 0, "text_yinfu_ic95","text_yinfu95"));
        AppData.musicNotes.add(new SettingItem(96, 0, "text_yinfu_ic96","text_yinfu96"));
        AppData.musicNotes.add(new SettingItem(97, 0, "text_yinfu_ic97","text_yinfu97"));
        AppData.musicNotes.add(new SettingItem(98, 0, "text_yinfu_ic98","text_yinfu98"));
        AppData.musicNotes.add(new SettingItem(99, 0, "text_yinfu_ic99","text_yinfu99"));
        AppData.musicNotes.add(new SettingItem(100, 0, "text_yinfu_ic100","text_yinfu100"));
        AppData.musicNotes.add(new SettingItem(101, 0, "text_yinfu_ic101","text_yinfu101"));
        AppData.musicNotes.add(new SettingItem(102, 0, "text_yinfu_ic102","text_yinfu102"));
        AppData.musicNotes.add(new SettingItem(103, 0, "text_yinfu_ic103","text_yinfu103"));
        AppData.musicNotes.add(new SettingItem(104, 0, "text_yinfu_ic104","text_yinfu104"));
        AppData.musicNotes.add(new SettingItem(105, 0, "text_yinfu_ic105","text_yinfu105"));
        AppData.musicNotes.add(new SettingItem(106, 0, "text_yinfu_ic106","text_yinfu106"));
        AppData.musicNotes.add(new SettingItem(107, 0, "text_yinfu_ic107","text_yinfu107"));
        AppData.musicNotes.add(new SettingItem(108, 0, "text_yinfu_ic108","text_yinfu108"));
        AppData.musicNotes.add(new SettingItem(109, 0, "text_yinfu_ic109","text_yinfu109"));
        AppData.musicNotes.add(new SettingItem(110, 0, "text_yinfu_ic110","text_yinfu110"));
        AppData.musicNotes.add(new SettingItem(111, 0, "text_yinfu_ic111","text_yinfu111"));
        AppData.musicNotes.add(new SettingItem(112, 0, "text_yinfu_ic112","text_yinfu112"));
        AppData.musicNotes.add(new SettingItem(113, 0, "text_yinfu_ic113","text_yinfu113"));
        AppData.musicNotes.add(new SettingItem(114, 0, "text_yinfu_ic114","text_yinfu114"));
        AppData.musicNotes.add(new SettingItem(115, 0, "text_yinfu_ic115","text_yinfu115"));
        AppData.musicNotes.add(new SettingItem(116, 0, "text_yinfu_ic116","text_yinfu116"));
        AppData.musicNotes.add(new SettingItem(117, 0, "text_yinfu_ic117","text_yinfu117"));
        AppData.musicNotes.add(new SettingItem(118, 0, "text_yinfu_ic118","text_yinfu118"));
        AppData.musicNotes.add(new SettingItem(119, 0, "text_yinfu_ic119","text_yinfu119"));
        AppData.musicNotes.add(new SettingItem(120, 0, "text_yinfu_ic120","text_yinfu120"));
        AppData.musicNotes.add(new SettingItem(121, 0, "text_yinfu_ic121","text_yinfu121"));
        AppData.musicNotes.add(new SettingItem(122, 0, "text_yinfu_ic122","text_yinfu122"));
        AppData.musicNotes.add(new SettingItem(123, 0, "text_yinfu_ic123","text_yinfu123"));
        AppData.musicNotes.add(new SettingItem(124, 0, "text_yinfu_ic124","text_yinfu124"));
        AppData.musicNotes.add(new SettingItem(125, 0, "text_yinfu_ic125","text_yinfu125"));
        AppData.musicNotes.add(new SettingItem(126, 0, "text_yinfu_ic126","text_yinfu126"));
        AppData.musicNotes.add(new SettingItem(127, 0, "text_yinfu_ic127","text_yinfu127"));
        AppData.musicNotes.add(new SettingItem(128, 0, "text_yinfu_ic128","text_yinfu128"));
        AppData.musicNotes.add(new SettingItem(129, 0, "text_yinfu_ic129","text_yinfu129"));
        AppData.musicNotes.add(new SettingItem(130, 0, "text_yinfu_ic130","text_yinfu130"));
        AppData.musicNotes.add(new SettingItem(131, 0, "text_yinfu_ic131","text_yinfu131"));
    }
}
