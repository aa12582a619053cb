/*
 * A Volley request that sends a GET, or a form-encoded POST when built with params, and hands the
 * body, decoded as UTF-8, to an HttpCallback. The same callback also receives errors as the error
 * listener. Custom headers replace Volley's defaults when set. utf8Response is shared with the
 * multipart request, so both decode answers the same way.
 */
package com.ixretor.phoneapp.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A GET, or with params a form POST, whose UTF-8 answer goes to the HttpCallback.
 */
public class GetRequest extends Request<String> {

    private HttpCallback<?> callback;

    private Map<String, String> params;

    private Map<String, String> headers;

    public GetRequest(String url, HttpCallback<?> callback) {
        super(Method.GET, url, callback);
        this.callback = callback;
    }

    public GetRequest(String url, Map<String, String> params, HttpCallback<?> callback) {
        super(Method.POST, url, callback);
        this.callback = callback;
        this.params = params;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers given through setHeaders are used instead of the default ones, not added to
        // them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return utf8Response(response);
    }

    @Override
    protected void deliverResponse(String response) {
        callback.onResponse(response);
    }

    static Response<String> utf8Response(NetworkResponse response) {
        try {
            // The charset named in the response headers is ignored and the body is always read as
            // UTF-8; cache headers come from Volley's parser.
            return Response.success(new String(response.data, "UTF-8"), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new com.android.volley.ParseError(e));
        }
    }
}
