/*
 * Sends JSON POST requests through one lazily built Volley queue with no response cache. Every
 * request URL passes through urlRewriter when its connection is opened, so changing apiServer
 * affects later requests without rebuilding the queue.
 */
package com.obtavel.zresale.net;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import org.json.JSONObject;

/**
 * 网络请求：所有接口都是 POST 一个 JSON 对象，回调在主线程
 */
public class HttpClient {

    /**
     * 接口服务器地址，例："http://127.0.0.1:8080"。非空时替换请求地址的协议和主机部分，保留路径和参数；
     * 为空时地址不变
     */
    public static volatile String apiServer = "";

    private static RequestQueue requestQueue;

    private static final HurlStack.UrlRewriter urlRewriter = new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String originalUrl) {
            // Read once into a local so one rewrite uses a single value even if another thread
            // changes the field meanwhile.
            String server = apiServer;
            if (TextUtils.isEmpty(server)) {
                return originalUrl;
            }
            return originalUrl.replaceFirst("^[A-Za-z]+://[^/?#]+", server);
        }
    };

    /**
     * synchronized so simultaneous first calls build and start a single queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(urlRewriter)));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static void post(String url, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, JSONObject body) {
        getRequestQueue().add(new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener));
    }
}
