/*
 * Reports an extraction's output file on success, or an error message on failure.
 */
package com.dalmeren.subtitles.callback;

public interface ExtractionListener {
    void onExtracted(String outputFile);

    void onError(String message);
}
