/*
 * Builds a multipart/form-data body by hand for a Volley request: getBody writes every string
 * param from getParams and then every file from getByteData as a part through writePart, and ends
 * with the closing delimiter. The boundary fixed at construction is used both in the body and in
 * getBodyContentType, so the two match. The raw NetworkResponse goes unchanged to the listener.
 */
package mic.app.gastosdiarios.server;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Volley request that posts its params and files as multipart/form-data. The params come from
 * getParams() and the files from getByteData(), both overridden by the caller.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    /**
     * Made from the creation time, so each request has its own boundary; per the multipart format
     * it must not occur inside any part's content.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    private void writePart(ByteArrayOutputStream stream, String disposition, String type, byte[] content) throws IOException {
        // A part is the delimiter line, the Content-Disposition line, an optional Content-Type
        // line and a blank line, then the raw content and a line end; plain params pass a null
        // type and so get no Content-Type line.
        String head = "--" + boundary + LINE_END + "Content-Disposition: form-data; " + disposition + LINE_END
                + (type == null ? "" : "Content-Type: " + type + LINE_END) + LINE_END;
        stream.write(head.getBytes(StandardCharsets.UTF_8));
        stream.write(content);
        stream.write(LINE_END.getBytes(StandardCharsets.UTF_8));
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Null unless overridden, in which case only the params are sent.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writePart(stream, "name=\"" + entry.getKey() + "\"", null,
                            entry.getValue().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Files follow the params, one part per map entry, named by the entry key with the
            // DataPart's file name and MIME type.
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    writePart(stream, "name=\"" + entry.getKey() + "\"; filename=\"" + part.fileName + "\"",
                            part.type, part.content);
                }
            }
            // The delimiter with two trailing dashes closes the body; without it the last part is
            // left unterminated.
            stream.write(("--" + boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));

        } catch (IOException e) {
            // A failed write yields a null body instead of an exception.
            return null;
        }
        return stream.toByteArray();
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
     * A file of the upload: its name, its bytes and its MIME type.
     */
    public static class DataPart {

        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
