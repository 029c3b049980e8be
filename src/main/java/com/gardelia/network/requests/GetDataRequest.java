/*
 * Fetches a URL with GET and parses the body into an InstagramDataResponse. The URL string travels
 * through an Intent extra under REQUEST_KEY.
 */
package com.gardelia.network.requests;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.gardelia.instagram.model.InstagramDataResponse;
import com.gardelia.network.NetworkWorker;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;

public class GetDataRequest extends BaseRequest {

    private String request;
    private static final String REQUEST_KEY = "request_key";

    public GetDataRequest(String request){
        this.request = request;
    }

    public GetDataRequest(){}

    @Override
    public Serializable execute() throws Exception {
        // Starts as "" rather than null, so after a malformed URL or an I/O error execute returns
        // an empty string, which callers must tell apart from a parsed response.
        Serializable result = "";
        try {
            String response = NetworkWorker.executeGet(request);
            // An empty body, or any body containing "error_type", throws IllegalAccessException.
            // Neither catch below handles it, so it leaves execute, and an API error reply never
            // reaches Gson.
            if (TextUtils.isEmpty(response) || response.contains("error_type")){
                throw new IllegalAccessException();
            }

            Gson gson = new Gson();
            result = gson.fromJson(response, InstagramDataResponse.class);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Intent toIntent(Intent intent) {
        intent.putExtra(REQUEST_KEY, request);
        return intent;
    }

    @Override
    public void fromIntent(Intent intent) {
        this.request = intent.getStringExtra(REQUEST_KEY);
    }
}
