package com.lansosdk.aex.model.keyframe;

public class AeTransform {
}
