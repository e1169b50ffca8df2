package androidx.activity;

import java.util.ArrayList;

import app.core2.BitmapManager;

/**
 * The native apps of the app list (not an AndroidX class; the name is the callers'): c_2 is the
 * ArrayList of every NativeApp parsed, b the BitmapManager that loads their icons.
 */
public final class k_2 {
    public Object c_2 = new ArrayList();
    public Object b = new BitmapManager();
}
