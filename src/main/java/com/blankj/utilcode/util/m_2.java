package com.blankj.utilcode.util;

import android.app.Activity;

import com.melnovio.client.CCAppClient;

import java.util.ArrayList;
import java.util.List;

public final class m_2 {
    public static final m_2 i = new m_2();

    /** The started activities, oldest first. */
    public List<Activity> c() {
        return new ArrayList<>(CCAppClient.activities);
    }
}
