/*
 * Single-method listener that receives one response value of type T.
 */
package com.my.city.app.utils;

public interface Callback<T> {
    void reply(T response);
}
