// Stand-in for the Qiniu upload SDK. The served SDK (7.5.2) uploads over HTTPS unless the app's code configures
// otherwise, and the JVM's http proxy setting does not route HTTPS to the backend stand-in. This one posts the
// form upload (token, key, file) over HTTP to the upload host and hands the reply, null on failure, to the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class UploadManager {

    public void put(File file, String key, String token, UpCompletionHandler handler, Object options) {
        new Thread(() -> {
            JSONObject res = null;
            try {
                String b = UUID.randomUUID().toString();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                part(body, b, "token", null, token.getBytes(UTF_8));
                if (key != null) part(body, b, "key", null, key.getBytes(UTF_8));
                part(body, b, "file", file.getName(), Files.readAllBytes(file.toPath()));
                body.write(("--" + b + "--\r\n").getBytes(UTF_8));
                HttpURLConnection c = (HttpURLConnection) new URL("http://upload.qiniup.com/").openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
                c.getOutputStream().write(body.toByteArray());
                if (c.getResponseCode() == 200) res = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
            }
            JSONObject r = res;
            new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, new ResponseInfo(), r));
        }).start();
    }

    private static void part(ByteArrayOutputStream out, String b, String name, String file, byte[] data) throws IOException {
        out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file == null ? "" : "; filename=\"" + file + "\"") + "\r\n\r\n").getBytes(UTF_8));
        out.write(data);
        out.write("\r\n".getBytes(UTF_8));
    }
}
