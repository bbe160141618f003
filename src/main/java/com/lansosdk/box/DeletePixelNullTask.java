/*
 * Runnable that deletes the file at the option's videoPixelNULLPath when run and does not clear
 * that field.
 */
package com.lansosdk.box;

final class DeletePixelNullTask implements Runnable {
    private LSOVideoOption option;

    DeletePixelNullTask(LSOVideoOption option) {
        this.option = option;
    }

    @Override
    public final void run() {
        FileUtils2.deleteFile(option.videoPixelNULLPath);
    }
}
