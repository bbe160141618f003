package com.lansosdk.box;

/**
 * The background media layer of an audio mix.
 */
public class AudioFileLayer extends AudioLayer {
}
