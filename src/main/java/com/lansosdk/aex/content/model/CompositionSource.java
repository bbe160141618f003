package com.lansosdk.aex.content.model;

public class CompositionSource {
}
