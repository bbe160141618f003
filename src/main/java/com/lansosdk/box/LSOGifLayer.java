package com.lansosdk.box;

/**
 * A gif layer of a composition.
 */
public class LSOGifLayer extends LSOLayer {
}
