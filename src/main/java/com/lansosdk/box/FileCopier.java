package com.lansosdk.box;

/**
 * File.
 */
public class FileCopier {
}
