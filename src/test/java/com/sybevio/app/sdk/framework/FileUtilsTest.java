/*
 * Tests FileUtils against files served by the local test server under /static/files/, with
 * external storage reported as mounted so paths under getSDPATH are usable. downFile returns 0 on
 * success and -1 on failure. The one-argument form stores under a path built from the URL, while
 * the three-argument form takes a folder and file name relative to getSDPATH.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybevio.app.sdk.TestEnv;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    /**
     * The expected text of page.js: downloads save it with a leading U+FEFF, while
     * getStringFromUrl returns it exactly as served.
     */
    private static final String JS = "var pool = \"page\";\nconsole.log(pool);\n";
    private FileUtils files;
    private String url;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState("mounted");
        files = new FileUtils();
        url = TestEnv.base() + "/static/files/";
    }

    private String text(String name) throws Exception {
        return new String(Files.readAllBytes(new File(files.getSDPATH() + name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void downFileSavesBinaryAndRewritesText() throws Exception {
        // Binary files are saved byte for byte, under 9133/ followed by the URL's path.
        assertEquals(0, files.downFile(url + "a/b/c.png"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server-files/files/a/b/c.png").toPath()),
                Files.readAllBytes(new File(files.getSDPATH() + "9133/static/files/a/b/c.png").toPath()));
        assertEquals(0, files.downFile(url + "page.js"));
        // Text files (.js and .html here) are saved with U+FEFF put in front of their content.
        assertEquals("\uFEFF" + JS, text("9133/static/files/page.js"));
        assertEquals(0, files.downFile(url + "page.html", "web/", "p.html"));
        assertTrue(text("web/p.html").startsWith("\uFEFF<!DOCTYPE html>\n<html>"));
    }

    @Test
    public void downFileFailures() throws Exception {
        // A folder containing ../ is refused, and nothing is written outside the SD path.
        assertEquals(-1, files.downFile(url + "page.html", "../", "out.html"));
        assertFalse(new File(files.getSDPATH() + "../out.html").exists());
        // A missing remote file returns -1 and leaves no file behind.
        assertEquals(-1, files.downFile(url + "missing.png"));
        assertFalse(files.isFileExist("9133/static/files/missing.png"));
        // A plain file named blocked sits where the folder should be created, so both the text and
        // the binary download into blocked/ fail.
        files.write2SDFromString("blocked", "x");
        assertEquals(-1, files.downFile(url + "page.html", "blocked/", "p.html"));
        assertEquals(-1, files.downFile(url + "a/b/c.png", "blocked/", "c.png"));
    }

    @Test
    public void fileHelpers() throws Exception {
        assertEquals(JS, files.getStringFromUrl(url + "page.js"));
        // A missing file reads as null and has a last-modified time of 0.
        assertNull(files.readSDFile("none.txt"));
        assertEquals(0L, files.getLastTime("none.txt").longValue());
        files.write2SDFromString("f.txt", "abc 中文");
        assertTrue(files.isFileExist("f.txt"));
        // Non-ASCII text survives a write and a read unchanged.
        assertEquals("abc 中文", files.readSDFile("f.txt"));
        assertTrue(files.getLastTime("f.txt") > 0);
        files.removeSDFile("f.txt");
        assertFalse(files.isFileExist("f.txt"));
    }
}
