package com.melnonia.aiacn.network;

import android.content.Context;

import com.android.volley.Response;
import com.blankj.utilcode.utils.SPUtils;
import com.melnonia.aiacn.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One call to the app's server: the method and its params go as form fields in a POST to
 * "<server>api", and the JSON object comes back to the listener on the main thread.
 */
public class ApiRequest {
    private Context context;
    private String method;
    private Map<String, Object> params;
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;

    public ApiRequest(Context context, String method, Map<String, Object> params,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this.context = context;
        this.method = method;
        this.params = params;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * The server's address: the "server_url" setting, else the server_url string resource.
     */
    public static String getServerUrl(Context context) {
        return SPUtils.getInstance().getString("server_url", context.getString(R.string.server_url));
    }

    public void send() {
        Map<String, String> form = new HashMap<>();
        form.put("method", method);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        JsonObjectPostRequest request = new JsonObjectPostRequest(getServerUrl(context) + "api", form,
                listener, errorListener);
        RequestManager.addRequest(request, method);
    }
}
