package com.my.city.app.apicontroller;

import android.content.Context;

/**
 * Checks the user in at a business: one part, POST_JSON. The answer is handed on as it is.
 */
public class BuzzCheckInAPIController extends APIController<String> {

    private BuzzCheckInAPIController(Context context) {
        super(context, "buzz_checkin");
    }

    public static BuzzCheckInAPIController getController(Context context) {
        return new BuzzCheckInAPIController(context);
    }

    @Override
    protected String parse(String response) {
        return response;
    }
}
