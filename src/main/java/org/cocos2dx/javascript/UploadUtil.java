/*
 * Uploads one file as a multipart/form-data POST and reports its progress and result to the
 * listener: code 1 with the response body on HTTP 200, UPLOAD_FILE_NOT_EXISTS_CODE when the file is
 * missing, UPLOAD_SERVER_ERROR_CODE when the request fails.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Each call runs on the caller's thread and blocks for the whole request. Results reach only the
 * listener, so with none set the upload still happens but nothing is reported.
 */
public class UploadUtil {
    public static final int UPLOAD_SUCCESS_CODE = 1;
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;

    /**
     * Created lazily by getInstance and shared by every caller, so the listener field is shared
     * too: setting a listener replaces the one any other caller set.
     */
    private static UploadUtil uploadUtil;
    private OnUploadProcessListener onUploadProcessListener;

    /**
     * initUpload arrives with the file size before any file bytes are written, onUploadProcess
     * after each chunk with the running total, and onUploadDone ends the call with one of the
     * three codes.
     */
    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     */
    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    /**
     * params must not be null, because iterating it would throw inside the try and be reported as
     * UPLOAD_SERVER_ERROR_CODE. The body is written in this order: the parameter parts, then the
     * file part's headers, then the file bytes, then the closing boundary.
     */
    public void uploadFile(String filePath, String fileKey, String requestURL,
            Map<String, String> params, String contentType) {
        File file = new File(filePath);
        // A missing file is reported before any connection is opened.
        if (!file.exists()) {
            sendMessage(UPLOAD_FILE_NOT_EXISTS_CODE, "file not exists: " + filePath);
            return;
        }
        // A random UUID serves as the boundary so that it is unlikely to occur inside the file
        // bytes or the parameter values.
        String boundary = UUID.randomUUID().toString();
        String end = "\r\n";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Each entry becomes one part. With boundary X and entry a=1, this writes --X,
                // CRLF, the Content-Disposition header naming a, a blank line, then 1 and CRLF.
                out.write(("--" + boundary + end + "Content-Disposition: form-data; name=\""
                        + param.getKey() + "\"" + end + end + param.getValue() + end).getBytes("UTF-8"));
            }
            out.write(("--" + boundary + end + "Content-Disposition: form-data; name=\"" + fileKey
                    + "\"; filename=\"" + file.getName() + "\"" + end + "Content-Type: " + contentType
                    + end + end).getBytes("UTF-8"));
            if (onUploadProcessListener != null) {
                onUploadProcessListener.initUpload((int) file.length());
            }
            // The file is streamed in 8 KB chunks. For a 20000-byte file read in full chunks, the
            // listener sees 8192, then 16384, then 20000.
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int sent = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sent += len;
                if (onUploadProcessListener != null) {
                    onUploadProcessListener.onUploadProcess(sent);
                }
            }
            in.close();
            // The leading CRLF ends the file part's content, and the two dashes after the boundary
            // mark it as the last part.
            out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
            out.flush();
            out.close();
            int code = conn.getResponseCode();
            // Only exactly 200 counts as success. Any other status, including other 2xx codes, is
            // reported with its number, and the body is not read.
            if (code != 200) {
                sendMessage(UPLOAD_SERVER_ERROR_CODE, "upload failed: HTTP " + code);
                return;
            }
            // The whole response is collected in memory, reusing the upload buffer, and is decoded
            // as UTF-8 to form the success message.
            InputStream response = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while ((len = response.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            response.close();
            sendMessage(UPLOAD_SUCCESS_CODE, body.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("UploadUtil", "upload failed", e);
            sendMessage(UPLOAD_SERVER_ERROR_CODE, "upload failed: " + e.getMessage());
        }
    }

    private void sendMessage(int responseCode, String message) {
        if (onUploadProcessListener != null) {
            onUploadProcessListener.onUploadDone(responseCode, message);
        }
    }
}
