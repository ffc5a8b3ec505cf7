/*
 * Stand-in for the passport library's signed-in account.
 */
package com.baidu.sapi2;

public class SapiAccount {
    public final String uid;
    public final String username;
    public final String bduss;

    SapiAccount(String uid, String username, String bduss) {
        this.uid = uid;
        this.username = username;
        this.bduss = bduss;
    }
}
