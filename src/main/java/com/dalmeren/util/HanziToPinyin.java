/*
 * Splits text into tokens and gives each Han character an uppercase ASCII romanization through an
 * ICU Transliterator held by one lazily created instance. getTokens walks the input once. It
 * buffers runs of ASCII letters and digits, or of other characters, and flushes the buffer through
 * addToken when the run type changes, whitespace appears, or a Han character is emitted.
 */
package com.dalmeren.util;

import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 汉字转拼音：把一段文字切成词，汉字逐字转成不带声调的拼音
 */
public class HanziToPinyin {

    private static HanziToPinyin instance;

    private final Transliterator transliterator;

    /**
     * 一个词：type为LATIN、PINYIN或UNKNOWN，source为原文，target为转换结果
     */
    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        // The chain converts Han to Latin, strips accents down to plain ASCII, then uppercases.
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    /**
     * 连续的字母数字为一个LATIN词，每个汉字为一个PINYIN词，其余连续字符为一个UNKNOWN词，空白只做分隔
     */
    public ArrayList<Token> getTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (TextUtils.isEmpty(input)) {
            return tokens;
        }
        StringBuilder buffer = new StringBuilder();
        // The starting type matters only for the first buffered char, because an empty buffer is
        // never flushed.
        int bufferType = Token.LATIN;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isWhitespace(c)) {
                addToken(buffer, tokens, bufferType);
            } else if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // The pending run is flushed first so that tokens keep input order.
                addToken(buffer, tokens, bufferType);
                String source = String.valueOf(c);
                // trim removes any whitespace around the transliterated result.
                tokens.add(new Token(Token.PINYIN, source, transliterator.transliterate(source).trim()));
            } else {
                // Example: "ab12中é" gives LATIN "ab12", then a PINYIN token for 中, then UNKNOWN
                // "é", because only ASCII letters and digits count as LATIN.
                int type = c < 128 && Character.isLetterOrDigit(c) ? Token.LATIN : Token.UNKNOWN;
                if (type != bufferType) {
                    addToken(buffer, tokens, bufferType);
                }
                bufferType = type;
                buffer.append(c);
            }
        }
        addToken(buffer, tokens, bufferType);
        return tokens;
    }

    private void addToken(StringBuilder buffer, ArrayList<Token> tokens, int type) {
        if (buffer.length() == 0) {
            return;
        }
        String text = buffer.toString();
        // Tokens that are not Han carry their text unchanged as the target.
        tokens.add(new Token(type, text, text));
        buffer.setLength(0);
    }
}
