package com.taobao.weex.bridge;

/**
 * Stand-in for the weex bridge's callback into JavaScript; the host hands in an implementation.
 */
public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
