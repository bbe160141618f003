package com.lansosdk.box;

/**
 * Export helpers.
 */
public class ExportTask {
}
