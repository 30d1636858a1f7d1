/*
 * Sends the TIDC login's four tokens to create_session and hands back the whole answer, but only
 * when response_status.response_code is 1; otherwise parse throws with the server's message.
 */
package com.my.city.app.apicontroller;

import android.content.Context;

import org.json.JSONObject;

/**
 * Turns a TIDC login into a session of the city server; the answer holds session_data.session_id.
 */
public class CreateSessionAPIController extends APIController<JSONObject> {

    private CreateSessionAPIController(Context context) {
        super(context, "create_session");
    }

    public static CreateSessionAPIController getController(Context context) {
        return new CreateSessionAPIController(context);
    }

    /**
     * The four parts are added before the base class's postData sends them.
     */
    public APIController<JSONObject> postData(String accessToken, String userId, String expireIn, String refreshToken) {
        addPart("access_token", accessToken);
        addPart("user_id", userId);
        addPart("expire_in", expireIn);
        addPart("refresh_token", refreshToken);
        return postData();
    }

    @Override
    protected JSONObject parse(String response) throws Exception {
        JSONObject json = new JSONObject(response);
        JSONObject status = json.getJSONObject("response_status");
        // A missing code counts as 0 and fails too, and a missing response_status makes
        // getJSONObject throw.
        if (status.optInt("response_code", 0) != 1) {
            throw new Exception(status.optString("response_message", ""));
        }
        return json;
    }
}
