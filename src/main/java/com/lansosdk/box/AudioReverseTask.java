/*
 * Makes a reversed copy of the input video's audio by running an editor command, stores the result
 * path on the reverse runnable and then notifies it. The path is null when the input file is
 * missing or the command returns nonzero, and that null is still added to the runnable's temp
 * list.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

final class AudioReverseTask implements Runnable {
    private LSOVideoReverseRunnable reverseRunnable;

    AudioReverseTask(LSOVideoReverseRunnable runnable) {
        this.reverseRunnable = runnable;
    }

    @Override
    public final void run() {
        reverseRunnable.videoEditor = new ExecutableVideoEditor();
        BoxVideoEditor executableVideoEditor = reverseRunnable.videoEditor;
        String videoPath = reverseRunnable.inputVideo.filePath;
        String fileName=null;
        if (FileUtils2.fileExist(videoPath)) {
            fileName = FileUtils2.newTempFilePath();
            // Arguments read the input, drop the video stream (-vn), apply the areverse audio
            // filter and overwrite (-y) into the new temp path.
            List<String> commandParams = new ArrayList();
            commandParams.add("-i");
            commandParams.add(videoPath);
            commandParams.add("-vn");
            commandParams.add("-af");
            commandParams.add("areverse");
            commandParams.add("-y");
            commandParams.add(fileName);

            String[] commands = new String[commandParams.size()];

            for (int i = 0; i < commandParams.size(); i++)
                commands[i] = (String) commandParams.get(i);


            // Any nonzero return counts as failure, and the temp path is discarded so the runnable
            // sees null.
            int ret=  executableVideoEditor.executeVideoEditor(commands);
            if(ret !=0){
            	fileName=null;
                LSOLog.e("Audio Reverse error. error code:210");
            }
        } else {
        	fileName=null;
            LSOLog.e("Audio Reverse error. error code:202");
        }

        reverseRunnable.reversedAudioPath = fileName;

        reverseRunnable.tempPathList.add(reverseRunnable.reversedAudioPath);
        LSOVideoReverseRunnable.notifyAudioReversed(reverseRunnable);
    }
}
