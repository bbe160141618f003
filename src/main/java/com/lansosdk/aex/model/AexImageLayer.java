package com.lansosdk.aex.model;

public class AexImageLayer {
}
