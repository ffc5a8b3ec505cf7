/*
 * Static helpers that play voice files through one shared MediaPlayer, create the local file a
 * recording is stored in, upload that file, and report the result to AppActivity as a call string.
 * They also check for an installed package and for whether the microphone can record. For
 * playback, playVoice runs on a worker thread: it stops and releases the current player, builds a
 * prepared one through createMediaplayer, starts it, then sends "huifuMusic();". For upload,
 * getCurVoiveFileString must run first to set cur_voive_file; otherwise uploadCurFile sends
 * nothing.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    /**
     * The one player shared by every play and stop method; null when nothing is loaded, and
     * createMediaplayer overwrites it.
     */
    static MediaPlayer mediaPlayer;//播放声音
    /**
     * Set by getCurVoiveFileString and read by uploadCurFile; while null, an upload request does
     * nothing.
     */
    public static File cur_voive_file;//当前的音频文件

    // 音频源：音频输入-麦克风
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    // 设置音频的录制的采样率,44100是目前的标准
    public static int sampleRateInHz = 44100;
    // 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    //录音数据大小
    public static int bufferSizeInBytes;

    /**
     * Their difference is the first argument of the OnOverRecord call; both start at 0, so a
     * duration of 0 is reported unless they are set.
     */
    public static Long BeginTime = 0L;
    public static Long EndTime = 0L;
    public static String[] PERMISSIONS_CAMEAR = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_SETTINGS"};

    public  static void newRecordVoice(final String path){
    }
    public  static void newRecordVoive(String s){
    }
    public static void beginRecordVoice(){
    }
    public static void beginRecordVoive(){
    }

    static void getRealVolume(String volumeFor){
    }
    static String getRealVolumeStr(String volumeFor){
        return "";
    }
    static void getMaxVolume(String s){
    }
    /**
     * Does nothing when no player exists; otherwise it always releases and nulls the player, so
     * the next play has to build a new one. The argument is ignored.
     */
    public static synchronized void stopVoive(String s){
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    public static void stopRecordVoive(String s){
    }
    public static void stopRecordVoice(String s){
    }
    /**
     * Posts the file as form field "file" with type audio/mp3 and no extra parameters; the
     * listener is attached before the upload so the result reaches onVoiceUploadProcessListener.
     */
    static void uploadFile(String filePath){
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(onVoiceUploadProcessListener);
        String requestURL = "http://upload.example/saveUploadFileController/annex.htm";
        String type = "audio/mp3";
        Map<String, String> params = new HashMap<String, String>();
        uploadUtil.uploadFile(filePath, "file", requestURL, params, type);
        Log.i("VoiceTools", "uploadFile>>>>>>>>>>>>uploadFile="+filePath);
    }
    static void uploadCurFile(String audiofileStr){

        // The upload runs on its own thread so the caller never waits on the network; the argument
        // is ignored and cur_voive_file is sent instead.
        Thread t= new Thread(new Runnable() {
            @Override
            public void run() {

                if(cur_voive_file!=null){
                    Log.i("VoiceTools", "uploadCurFile>>>>>>>>>>>>cur_voive_file="+cur_voive_file.getPath());
                    uploadFile(cur_voive_file.getPath());
                }
            }
        });
        t.start();
    }
    public  static UploadUtil.OnUploadProcessListener onVoiceUploadProcessListener = new UploadUtil.OnUploadProcessListener() {
        @Override
        public void onUploadDone(int responseCode, String message) {
            // Only response code 1 produces a callback; every other code is dropped silently.
            if(responseCode==UploadUtil.UPLOAD_SUCCESS_CODE){
                String url = null;
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // optString gives an empty string when "url" is absent; if parsing fails, url
                    // stays null and String.valueOf turns it into the text "null".
                    url = jsonObject.optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("VoiceTools", "onUploadDone>>>>>>>>>>>>Recording_Callback_Url="+url);
                // Example: BeginTime 1000, EndTime 4500 and url a.mp3 give
                // OnOverRecord(3500,"a.mp3"); quote makes the url a properly escaped string
                // literal.
                String backInfo = "OnOverRecord("+(EndTime-BeginTime)+","+JSONObject.quote(String.valueOf(url))+");";
                AppActivity.evalString(backInfo);
            }
        }

        @Override
        public void onUploadProcess(int uploadSize) {

        }

        @Override
        public void initUpload(int fileSize) {

        }
    };
    /**
     * Side effect: replaces cur_voive_file with a file named s under game_voive in the public
     * Pictures directory, creating the folder and an empty file. Creation errors are swallowed, so
     * the returned File may not exist.
     */
    public static File getCurVoiveFileString(String s){
        cur_voive_file = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        + "/game_voive",
                s);
        if (!cur_voive_file.getParentFile().exists()) {
            cur_voive_file.getParentFile().mkdirs();
        }
        try {
            if (!cur_voive_file.exists()) {
                cur_voive_file.createNewFile();
            }
        }catch (Exception ex){
        }
        return cur_voive_file;
    }
    /**
     * Returns a player whose data source is set but which is not prepared; setup errors are only
     * printed, and the shared mediaPlayer is not touched.
     */
    public static MediaPlayer createMp3(String path){
        MediaPlayer mediaplayer = new MediaPlayer();
        mediaplayer.reset();
        try {
            mediaplayer.setDataSource(path);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(mediaplayer.isPlaying()){
            mediaplayer.stop();
        }
        return mediaplayer;
    }
    public static String uploadImg(){
        return "";
    }
    /**
     * Scans every installed package for an exact match on one fixed name; returns false when the
     * list is null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //停止当前声音后在新线程中播放声音文件
    public static void playVoice(String s){
        // The catch covers only creating and starting the thread; failures inside run are handled
        // by createMediaplayer returning null.
        try {
            final String path = s;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The old player is released first so it is not lost when createMediaplayer
                    // overwrites mediaPlayer. The lock keeps another play or stop from replacing
                    // or releasing the player between these steps.
                    synchronized (Tools.class) {
                        Tools.stopVoive(path);
                        Tools.createMediaplayer(path);
                        // Null means the source could not be set or prepared; "huifuMusic();" is
                        // still sent either way.
                        if(mediaPlayer!=null){
                            mediaPlayer.start();
                        }
                    }
                    AppActivity.evalString("huifuMusic();");
                }
            });
            t.start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Runs on the caller's thread, stops and releases the current player first, and sends no
     * callback.
     */
    public static synchronized void playVoive(String s){
        stopVoive(s);
        createMediaplayer(s);
        if(mediaPlayer!=null){
            mediaPlayer.start();
        }
    }
    //停止播放声音文件
    public static synchronized void stopVoice(String s){
        if(mediaPlayer!=null){
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * First tries the string as a Uri with the app context. If that throws and the string is an
     * absolute path such as /sdcard/a.mp3, it passes an open file descriptor instead. Any other
     * string leaves the player without a source, prepare throws, and the player is released and
     * null is stored and returned.
     */
    static synchronized MediaPlayer createMediaplayer(String uri){
        mediaPlayer = new MediaPlayer();
        try {
            Log.i("VoiceTools", "createMediaplayer path="+uri);
            Uri myUri1 = Uri.parse(uri);
            mediaPlayer.setDataSource(AppActivity.app, myUri1);
        } catch (Exception e) {
            // 以本地文件路径再试一次
            try {
                if(uri.startsWith("/")){
                    FileInputStream fis = new FileInputStream(uri);
                    mediaPlayer.setDataSource(fis.getFD());
                    // The descriptor can be closed once setDataSource has returned.
                    fis.close();
                }
            } catch (Exception e2) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        try {
            if(mediaPlayer!=null){
                // prepare blocks until the source is ready, which is why playVoice calls this off
                // the caller's thread.
                mediaPlayer.prepare();
            }
        }catch(Exception ex){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        return mediaPlayer;
    }
    /**
     * 检测是否能够开始录音
     * @return 能录音返回true，否则返回false
     */
    public static boolean isHasPermission(){
        bufferSizeInBytes = 0;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        //检测是否在录音中
        try{
            // On a record that failed to initialise this throws; the exception is swallowed and
            // the state check below decides the answer.
            audioRecord.startRecording();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        // Only an actual RECORDING state counts as permission; the record is released on both
        // paths so the microphone is never left held.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            return false;
        }else{
            audioRecord.stop();
            audioRecord.release();
            return true;
        }
    }
}
