package com.lansosdk.aex;

public class LSOAexDrawable {
}
