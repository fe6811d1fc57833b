/*
 * Holds only the salt string in a public field; nothing here does the hashing itself.
 */
package com.bravero.ymctoc.net.http.response;

/**
 * Answer of get_user_salt: the account's salt, which the log-in appends to the password before
 * hashing it (MD5).
 */
public class UserPwdSaltResult extends BaseResponse {
    private static final long serialVersionUID = 1L;

    public String salt;
}
