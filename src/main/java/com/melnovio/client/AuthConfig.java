/*
 * Holds a static session key and the login field list, which contains only "email".
 */
package com.melnovio.client;

import java.util.Arrays;
import java.util.List;

public abstract class AuthConfig {

    public static common.KeyHolder sessionKey;

    public static final List<String> loginFields = Arrays.asList("email");

}
