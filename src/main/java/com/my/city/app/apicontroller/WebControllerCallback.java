/*
 * Steps a request reports: start, parsed result, failure, network error, token expiry.
 */
package com.my.city.app.apicontroller;

public interface WebControllerCallback<T> {
    void pre();

    void postSuccess(T response);

    void postFail(APIController controller, String message);

    void onNetworkError();

    void onTokenExp();
}
