/*
 * Builds a multipart/form-data body by hand: one part per entry from getParams, then one per
 * DataPart from getByteData, each opened by a boundary line, and a closing boundary followed by
 * two dashes. Overrides supply the two maps. The raw NetworkResponse goes unparsed to the
 * listener, with cache headers read by HttpHeaderParser.
 */
package com.pelsarex.android.connectap.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data POST: the text parts come from getParams(), the file parts from
 * getByteData(). The raw response goes to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    /**
     * Taken from the clock once per request object; the same string must appear in the content
     * type and in every delimiter of the body.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // With one param access_token=abc and boundary apiclient-1, the body is
                    // --apiclient-1 and CRLF, the Content-Disposition line ending in CRLF, a blank
                    // CRLF, abc and CRLF, and finally --apiclient-1-- and CRLF.
                    writeHeader(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    bos.write(entry.getValue().getBytes("UTF-8"));
                    bos.write(LINE_END.getBytes("UTF-8"));
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // File parts add a filename and a Content-Type line after the disposition
                    // line, then the raw bytes as given.
                    writeHeader(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END
                            + "Content-Type: " + part.getType() + LINE_END);
                    bos.write(part.getContent());
                    bos.write(LINE_END.getBytes("UTF-8"));
                }
            }
            bos.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write error is wrapped in one.
            throw new AuthFailureError("Cannot build the multipart body", e);
        }
        return bos.toByteArray();
    }

    private void writeHeader(ByteArrayOutputStream bos, String headers) throws IOException {
        // The trailing CRLF after the headers forms the blank line that separates headers from
        // content.
        bos.write(("--" + boundary + LINE_END + headers + LINE_END).getBytes("UTF-8"));
    }

    /**
     * The files to send, by part name. None unless a subclass says so.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null skips the file loop in getBody, so a plain instance sends text parts only.
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            // Keeps the array reference as passed; getContent returns that same array.
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
