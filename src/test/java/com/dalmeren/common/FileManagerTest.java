/*
 * Checks the paths FileManager gives out. Temp files, per-project audio and video files and AE
 * files sit in their root folders, and each folder exists once its path has been asked for.
 * Exports go under whatever out path is set on DalmerenUI.
 */
package com.dalmeren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalmeren.ui.DalmerenUI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Where the component puts its files.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * The out path is static state on DalmerenUI; clearing it after each test keeps the exports
     * folder from reaching other tests.
     */
    @After
    public void resetOutPath() {
        DalmerenUI.setOutPath(null);
    }

    @Test
    public void filesAreNamedInsideTheirFolders() {
        FileManager files = FileManager.get();
        String temp = files.getTemp("trim_clip.mp4");
        assertEquals(new File(files.getTempRoot(), "trim_clip.mp4").getPath(), temp);
        assertTrue(new File(files.getTempRoot()).isDirectory());

        String audio = files.getAVFilePath("42", "clip.m4a");
        assertEquals(new File(files.getAVRoot("42"), "clip.m4a").getPath(), audio);
        assertTrue("a project's folder is made on demand", new File(files.getAVRoot("42")).isDirectory());

        String edited = files.getAEFilePath("ae", "p1", "images", "img_0.png");
        String original = files.getAEFilePath("ae", "p1", "img_0.png");
        // The four-argument form adds the extra folder name: the file sits in images/ beside the
        // place the three-argument form points to.
        assertEquals(new File(new File(original).getParentFile(), "images/img_0.png").getPath(), edited);
        assertTrue(new File(edited).getParentFile().isDirectory());
    }

    @Test
    public void exportsGoToTheOutPathOnceOneIsSet() {
        // Placed in the app's cache dir, so the folder can be created during the test.
        File out = new File(DalmerenUI.getContext().getCacheDir(), "exports");
        DalmerenUI.setOutPath(out.getPath());

        assertEquals(new File(out, "my video.mp4").getPath(), FileManager.get().getOutVideoPath("my video.mp4"));
        assertTrue(out.isDirectory());
    }
}
