package com.melnonia.aiacn.network;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.g;
import com.android.volley.h;
import com.android.volley.j;
import com.android.volley.toolbox.e;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST request that sends the map given at construction as its form parameters and expects one
 * JSON object back.
 */
public class JsonObjectPostRequest extends h {
    private j.b<JSONObject> listener;
    private Map<String, String> params;

    @Override
    protected void b(Object response) {
        handleResponse((JSONObject) response);
    }

    public JsonObjectPostRequest(String url, Map<String, String> params, j.b<JSONObject> listener, j.a errorListener) {
        // 1 = POST
        super(1, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> m() throws AuthFailureError {
        return params;
    }

    /**
     * The body is decoded with a charset name; a name the platform doesn't know, or text that
     * isn't a single JSON object, ends as a ParseError instead of a result.
     */
    @Override
    protected j<JSONObject> a(g response) {
        try {
            String jsonString = new String(response.b, e.a(response.c));
            return j.a(new JSONObject(jsonString), e.a(response));
        } catch (UnsupportedEncodingException e) {
            return j.a(new ParseError(e));
        } catch (JSONException je) {
            return j.a(new ParseError(je));
        }
    }

    /**
     * Logs the URL and body before passing the object to the listener.
     */
    protected void handleResponse(JSONObject response) {
        com.blankj.utilcode.utils.g.b("JsonObjectPostRequest", "url:" + c() + "---response:" + response.toString());
        listener.a(response);
    }
}
