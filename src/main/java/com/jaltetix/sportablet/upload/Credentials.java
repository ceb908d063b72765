/*
 * Holds login values; the upload task sends email and password when signing in.
 */
package com.jaltetix.sportablet.upload;

public final class Credentials {
    public String accountName;
    public String email;
    public String password;
}
