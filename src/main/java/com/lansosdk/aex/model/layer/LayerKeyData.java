package com.lansosdk.aex.model.layer;

public class LayerKeyData {
}
