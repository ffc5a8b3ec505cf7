package com.baidu.platformsdk;

/**
 * Result of an SDK task: a code (0 = success), its description and the content.
 */
public interface ICallback<T> {
    void onCallback(int resultCode, String resultDesc, T content);
}
