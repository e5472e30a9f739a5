/*
 * Callback that receives an integer result code and a message.
 */
package com.sollatro.app;

interface ResultCallback {
    void onResult(int code, String msg);
}
