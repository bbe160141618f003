package com.lansosdk.aex.asset;

public class AeImageAsset {
}
