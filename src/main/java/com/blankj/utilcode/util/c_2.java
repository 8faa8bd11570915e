package com.blankj.utilcode.util;

import com.google.gson.Gson;

public abstract class c_2 {
    private static final Gson gson = new Gson();

    /** The shared Gson. */
    public static Gson a() {
        return gson;
    }
}
