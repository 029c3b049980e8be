/*
 * Trades an authorization code for an access token. It posts parameters built from the code to the
 * Instagram OAuth token endpoint and parses the JSON reply into an AccessTokenResult. The code
 * passes between components as an Intent extra under INSTAGRAM_CODE_KEY.
 */
package com.gardelia.network.requests;

import android.content.Intent;

import com.google.gson.Gson;
import com.gardelia.instagram.InstagramUtils;
import com.gardelia.model.AccessTokenResult;
import com.gardelia.network.NetworkWorker;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class AccessTokenRequest extends BaseRequest {

    private String code;
    private static final String INSTAGRAM_CODE_KEY = "instagram_code_key";

    public AccessTokenRequest(String code){
        this.code = code;
    }

    /**
     * Leaves code null; fromIntent must fill it before execute is called.
     */
    public AccessTokenRequest(){}

    @Override
    public Serializable execute(){

        Serializable result = null;
        try {
            String jsonResult = NetworkWorker.executePost("https://api.instagram.com/oauth/access_token", InstagramUtils.makeAccessTokenRequestParam(code));

            Gson gson = new Gson();
            result = gson.fromJson(jsonResult, AccessTokenResult.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public Intent toIntent(Intent intent) {
        intent.putExtra(INSTAGRAM_CODE_KEY, code);
        return intent;
    }

    @Override
    public void fromIntent(Intent intent) {
        this.code = intent.getStringExtra(INSTAGRAM_CODE_KEY);
    }

}
