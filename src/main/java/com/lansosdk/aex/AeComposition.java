package com.lansosdk.aex;

public class AeComposition {
}
