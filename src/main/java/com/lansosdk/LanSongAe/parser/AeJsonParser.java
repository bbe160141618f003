package com.lansosdk.LanSongAe.parser;

/**
 * Parser.
 */
public class AeJsonParser {
}
