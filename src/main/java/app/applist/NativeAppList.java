package app.applist;

import java.util.ArrayList;

import app.core2.BitmapManager;

/**
 * The native apps of the app list: apps is the ArrayList of every NativeApp parsed, bitmapManager
 * the BitmapManager that loads their icons.
 */
public final class NativeAppList {
    public Object apps = new ArrayList();
    public Object bitmapManager = new BitmapManager();
}
