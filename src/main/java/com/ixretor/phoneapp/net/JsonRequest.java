/*
 * A Volley request that builds a multipart/form-data body from RequestParams and hands the UTF-8
 * answer to an HttpCallback. getBody writes each non-null text field, then each file part, each
 * opened by the boundary line, and closes with the boundary followed by two dashes. Field order
 * follows the insertion order RequestParams keeps. The boundary ends in the creation time in
 * milliseconds.
 */
package com.ixretor.phoneapp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

/**
 * A multipart/form-data POST of the params' text fields and files; the UTF-8 answer goes to the
 * HttpCallback. A null text value is left out.
 */
public class JsonRequest extends Request<String> {

    private static final String LINE_END = "\r\n";

    /**
     * Must not occur inside any field or file content, since the receiver splits the body on it.
     */
    private final String boundary = "----PhoneAppBoundary" + System.currentTimeMillis();

    private HttpCallback<?> callback;

    private RequestParams params;

    public JsonRequest(String url, RequestParams params, HttpCallback<?> callback) {
        super(Method.POST, url, callback);
        this.params = params;
        this.callback = callback;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    /**
     * A file that cannot be read fails the request, which then reaches the callback's onError.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> entry : params.getStringParams().entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                // Each part is the boundary line, its headers, an empty line and then the value,
                // so field "a" with value "b" is sent as its Content-Disposition and text/plain
                // headers, an empty line, then b.
                write(body, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                        + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                        + entry.getValue() + LINE_END);
            }
            for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
                File file = entry.getValue();
                // Guessed from the file extension, so photo.jpg goes as image/jpeg; an unknown
                // extension falls back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                write(body, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    // Copies the file in 8 KB chunks into the in-memory body, so the whole upload
                    // is held as one byte array.
                    while ((count = in.read(buffer)) != -1) {
                        body.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                // The CRLF ends the file data so the next boundary starts on its own line.
                write(body, LINE_END);
            }
            write(body, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            throw new RuntimeException("cannot build the upload body", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) throws IOException {
        body.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return GetRequest.utf8Response(response);
    }

    @Override
    protected void deliverResponse(String response) {
        callback.onResponse(response);
    }
}
