package com.baidu.gamesdk;

/**
 * Result of an SDK call that the game started (login, pay).
 */
public interface IResponse<T> {
    void onResponse(int resultCode, String resultDesc, T extraData);
}
