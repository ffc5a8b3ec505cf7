/*
 * Tests of Tools' voice playback, recording upload and Weixin detection, seen mostly through the
 * scripts the bridge stub logs. waitForScript polls that log, which is static and grows across
 * tests, so tests take baseline counts instead of assuming an empty log. Tools.mediaPlayer is
 * shared static state that playVoice sets and stopVoice clears to null.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.media.MediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Polls up to 100 times with 50 ms sleeps (about 5 s) over a copy of the log and gives the
     * first script with the prefix, or null on timeout; an older matching script from an earlier
     * test also satisfies it.
     */
    private static String waitForScript(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<String> scripts = Cocos2dxJavascriptJavaBridge.getScripts();
            for (String s : scripts) {
                if (s.startsWith(prefix)) {
                    return s;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void playVoiceStartsThePlayerAndTellsTheGame() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        File sound = File.createTempFile("voice", ".mp3");
        // Registers the temp file with the shadow player so it can be prepared: 1000 ms long, with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Tools.playVoice(sound.getPath());
        assertEquals("huifuMusic();", waitForScript("huifuMusic"));
        assertTrue(Tools.mediaPlayer.isPlaying());
        // stopVoice with an empty argument is expected to leave mediaPlayer null.
        Tools.stopVoice("");
        assertEquals(null, Tools.mediaPlayer);
    }

    @Test
    public void playVoiceCallsCloseTogetherLeaveTheLastOnePlayingAndTheOtherReleased() throws Exception {
        Robolectric.setupActivity(AppActivity.class);
        File first = File.createTempFile("first", ".mp3");
        File second = File.createTempFile("second", ".mp3");
        // A copy-on-write list, because the create listener may run on another thread than the
        // loop that reads the players.
        final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the first file is slow to open, so the second call comes while it is loading
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Only the first file is slow, sleeping 500 ms while it loads.
            if (source.equals(DataSource.toDataSource(first.getPath()))) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Baseline count of huifuMusic(); already in the shared log.
        int calls = Collections.frequency(Cocos2dxJavascriptJavaBridge.getScripts(), "huifuMusic();");
        Tools.playVoice(first.getPath());
        // The 100 ms gap puts the second call inside the first file's 500 ms load.
        Thread.sleep(100);
        Tools.playVoice(second.getPath());
        // Waits up to about 5 s for two new huifuMusic(); scripts; the count itself is not
        // asserted afterwards.
        for (int i = 0; i < 100 && Collections.frequency(Cocos2dxJavascriptJavaBridge.getScripts(), "huifuMusic();") < calls + 2; i++) {
            Thread.sleep(50);
        }
        assertTrue(Tools.mediaPlayer.isPlaying());
        // Every player other than the current one must have reached END, meaning it was released.
        for (MediaPlayer player : players) {
            if (player != Tools.mediaPlayer) {
                assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
            }
        }
        Tools.stopVoice("");
    }

    @Test
    public void recordedFileIsUploadedAndItsUrlReported() throws Exception {
        File voice = Tools.getCurVoiveFileString("a.mp3");
        // getCurVoiveFileString is expected to create the file under Pictures/game_voive, not just
        // build the path.
        assertTrue(voice.getPath().endsWith("Pictures/game_voive/a.mp3") && voice.exists());
        // Writes 3 bytes so the stored file's length can be checked.
        Files.write(voice.toPath(), new byte[] {1, 2, 3});
        File stored = Files.createTempDirectory("uploads").toFile();
        UploadServer server = new UploadServer(80, stored);
        server.start();
        try {
            Tools.uploadCurFile("ignored");
            String call = waitForScript("OnOverRecord");
            // The URL's slashes appear escaped as \/, and the stored name is the recorded file
            // name a.mp3 with a "1_" prefix.
            assertEquals("OnOverRecord(0,\"http:\\/\\/upload.example\\/1_a.mp3\");", call);
            assertEquals(3, new File(stored, "1_a.mp3").length());
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void noCallWhenTheServerIsDown() throws Exception {
        int calls = Cocos2dxJavascriptJavaBridge.getScripts().size();
        // A one-element array lets the anonymous listener write the code back.
        final int[] code = {0};
        UploadUtil.getInstance().setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            public void onUploadDone(int responseCode, String message) { code[0] = responseCode; }
            public void onUploadProcess(int uploadSize) { }
            public void initUpload(int fileSize) { }
        });
        File voice = Tools.getCurVoiveFileString("b.mp3");
        // No upload server runs here, and the code is read right after the call, so this upload is
        // expected to report the server error synchronously.
        UploadUtil.getInstance().uploadFile(voice.getPath(), "file",
                "http://upload.example/saveUploadFileController/annex.htm", new java.util.HashMap<String, String>(), "audio/mp3");
        assertEquals(UploadUtil.UPLOAD_SERVER_ERROR_CODE, code[0]);
        UploadUtil.getInstance().uploadFile("/no/such/file", "file", "http://upload.example/", new java.util.HashMap<String, String>(), "audio/mp3");
        assertEquals(UploadUtil.UPLOAD_FILE_NOT_EXISTS_CODE, code[0]);
        // Calling Tools' own listener with a server error must add no script to the log.
        Tools.onVoiceUploadProcessListener.onUploadDone(UploadUtil.UPLOAD_SERVER_ERROR_CODE, "down");
        assertEquals(calls, Cocos2dxJavascriptJavaBridge.getScripts().size());
    }

    @Test
    public void weixinIsFoundByInstalledPackages() {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        // Gives false before the package is installed.
        assertFalse(Tools.isWeixinAvilible(activity));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
        assertTrue(Tools.isWeixinAvilible(activity));
    }
}
