package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app bridge's callback into JavaScript; the host hands in an
 * implementation.
 */
public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
