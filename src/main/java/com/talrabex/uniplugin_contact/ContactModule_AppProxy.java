/*
 * Registers this plugin's uni-app application hooks, leaving both the main-process and sub-process
 * creation callbacks empty.
 */
package com.talrabex.uniplugin_contact;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class ContactModule_AppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
    }

    @Override
    public void onSubProcessCreate(Application application) {
    }
}
