package com.apptracker.android.listener;

/** Stand-in for Leadbolt's SDK: the events of its ad modules. */
public interface AppModuleListener {
    void onModuleLoaded(String location);

    void onModuleFailed(String location, String error, boolean isCache);

    void onModuleClicked(String location);

    void onModuleClosed(String location, boolean rewarded);

    void onModuleCached(String location);
}
