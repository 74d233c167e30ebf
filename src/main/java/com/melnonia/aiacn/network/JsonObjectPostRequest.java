/*
 * Sends a Volley POST with the given form parameters as its body and parses the reply as one JSON
 * object. Volley calls getParams to build the body. It then calls parseNetworkResponse on a worker
 * thread, which decodes the bytes with the charset named in the response headers. Last it calls
 * deliverResponse, which logs the URL and the response and hands the object to the listener.
 */
package com.melnonia.aiacn.network;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends Request<JSONObject> {
    /**
     * Receives only replies that parse as JSON; failed parses go to the errorListener given to the
     * superclass.
     */
    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;

    @Override
    protected void deliverResponse(JSONObject response) {
        handleResponse(response);
    }

    public JsonObjectPostRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // A body that is not valid JSON, or whose charset is unsupported, becomes a ParseError, so
        // Volley routes it to the error listener instead of the success listener.
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    protected void handleResponse(JSONObject response) {
        com.blankj.utilcode.utils.LogUtils.d("JsonObjectPostRequest", "url:" + getUrl() + "---response:" + response.toString());
        listener.onResponse(response);
    }
}
