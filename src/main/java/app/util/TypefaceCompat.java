/*
 * Builds platform Typeface objects with the Font and FontFamily builders from one of three
 * sources: font files opened through a content resolver, a family described by resource entries,
 * or a provider request that is fetched on the calling thread or on a shared executor. In each
 * builder loop the first font that loads becomes the family's base and later ones are added to it;
 * files that throw IOException are skipped. The family's style comes from the font that matchStyle
 * picks for the requested style. createFromFamily and createFromResource store non-null results in
 * fontCache under a key from createCacheKey.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.background.BackgroundTask;
import app.background.CallbackRunnable;
import app.background.FailureCallbackRunnable;
import app.background.FontFetchCallable;
import app.background.FontFile;
import app.background.FontRequest;
import app.background.FontRequestLoader;
import app.background.FontResult;
import app.background.ResultConsumer;
import app.colors.DownloadCursorHelper;
import app.colors.FontEntry;
import app.colors.FontFamilyEntry;
import app.colors.FontFileEntry;
import app.colors.FontRequestCallback;
import app.colors.ProviderFontEntry;
import app.colors.TypefaceCallbackRunnable;

import callback.CallbackWrapper;

import collection.BoundedCache;
import collection.CompactMap;

import fonts.FontStyleHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TypefaceCompat {
    public static final FontStyleHelper styleHelper = new FontStyleHelper();
    /**
     * Written only by createFromFamily and createFromResource, using keys built by createCacheKey;
     * constructed with a capacity argument of 16.
     */
    public static final BoundedCache fontCache = new BoundedCache(16);

    /**
     * Opens each variation's uri read-only and builds a Font with its weight, an italic or upright
     * slant and its TTC index. A null descriptor or an IOException skips that file, and the
     * descriptor is closed once its Font is built. Returns null when no file loads or when any
     * other exception occurs, including one from matchStyle.
     */
    @Nullable
    public static Typeface createFromFontInfo(@NonNull Context context, @NonNull FontFile[] variations,
                                              int style) {
        FontStyleHelper helper = styleHelper;
        helper.getClass();
        ContentResolver resolver = context.getContentResolver();

        try {
            FontFamily.Builder builder = null;
            for (FontFile variation : variations) {
                try (ParcelFileDescriptor fd = resolver.openFileDescriptor(variation.uri, "r", null)) {
                    if (fd != null) {
                        Font font = new Font.Builder(fd).setWeight(variation.weight)
                                .setSlant(variation.italic ? FontStyle.FONT_SLANT_ITALIC
                                        : FontStyle.FONT_SLANT_UPRIGHT)
                                .setTtcIndex(variation.ttcIndex)
                                .build();
                        if (builder == null) {
                            builder = new FontFamily.Builder(font);
                        } else {
                            builder.addFont(font);
                        }
                    }
                } catch (IOException ignored) {
                }
            }

            if (builder != null) {
                FontFamily family = builder.build();
                // The font that matchStyle returns for the requested style only supplies the style
                // of the new typeface; every loaded font stays in the family.
                Font baseFont = FontStyleHelper.matchStyle(family, style);
                return new Typeface.CustomFallbackBuilder(family)
                        .setStyle(baseFont.getStyle())
                        .build();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns null in three cases: a non-blocking provider request that must wait for its
     * callback, a failed load, or a request that joins a fetch already running for the same key.
     * The labelled block lets that last case skip straight to the end. The result is written to
     * fontCache only when it is non-null.
     */
    @Nullable
    public static Typeface createFromFamily(@NonNull Context context, @NonNull FontEntry family,
                                            @NonNull Resources resources, int id, @NonNull String url, int keyStyle, int style,
                                            FontRequestCallback callback, boolean load) {
        Typeface fontTypeface = null;
        pending:
        {
            if (family instanceof ProviderFontEntry) {
                final ProviderFontEntry auto = (ProviderFontEntry) family;
                // An installed system family with the requested name is used directly.
                String systemFamilyName = auto.systemFontFamilyName;
                Typeface systemTypeface;
                // An installed family counts only if Typeface.create returns something other than
                // the default typeface. A result equal to the default is treated as "not
                // installed".
                if (systemFamilyName != null && !systemFamilyName.isEmpty()) {
                    systemTypeface = Typeface.create(systemFamilyName, Typeface.NORMAL);
                    Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                    if (systemTypeface == null || systemTypeface.equals(defaultTypeface)) {
                        systemTypeface = null;
                    }
                } else {
                    systemTypeface = null;
                }
                // This early return bypasses the fontCache write at the end, so system typefaces
                // are never cached here. A callback, if any, receives code 0 on the main looper.
                if (systemTypeface != null) {
                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(
                                new TypefaceCallbackRunnable(callback, 0, systemTypeface));
                    }
                    return systemTypeface;
                }
                // Blocking when the entry's fetch strategy asks for it, or when nobody waits for a callback.
                final boolean isBlockingFetch = load ? auto.fetchStrategy == 0 : callback == null;
                // -1 waits without a time limit.
                final int timeout = load ? auto.timeout : -1;
                final Handler handler = new Handler(Looper.getMainLooper());
                CallbackWrapper holder = new CallbackWrapper(1);
                holder.callback = callback;
                FontRequest request = auto.request;
                // Results passed to replyHandler reach the wrapped callback through the
                // main-looper handler.
                DownloadCursorHelper replyHandler = new DownloadCursorHelper(holder, 2, handler);
                if (isBlockingFetch) {
                    // The key is the request identifier and the style joined by a dash, so
                    // identifier "q" with style 1 gives "q-1". The asynchronous branch builds the
                    // same key, so both branches share FontRequestLoader.cache.
                    String key = request.identifier + "-" + style;
                    Typeface cached = (Typeface) FontRequestLoader.cache.get(key);
                    if (cached == null) {
                        if (timeout == -1) {
                            // No time limit, so the font is loaded on the calling thread.
                            FontResult result = FontRequestLoader.loadFont(key, context, request, style);
                            replyHandler.accept(result);
                            fontTypeface = result.typeface;
                        } else {
                            FontFetchCallable fetch = new FontFetchCallable(key, context, request, style, 0);
                            try {
                                // The fetch runs on the loader's executor while this thread waits
                                // up to timeout milliseconds.
                                Future future = FontRequestLoader.executor.submit(fetch);
                                Object value;
                                try {
                                    value = future.get(timeout, TimeUnit.MILLISECONDS);
                                } catch (ExecutionException e) {
                                    throw new RuntimeException(e);
                                } catch (InterruptedException e) {
                                    throw e;
                                } catch (TimeoutException e) {
                                    // Turning a timeout into an InterruptedException sends both
                                    // timeouts and real interrupts through one failure path. That
                                    // path posts code -3 and leaves fontTypeface null. An
                                    // ExecutionException is not caught here and leaves the method
                                    // as a RuntimeException.
                                    throw new InterruptedException("timeout");
                                }
                                FontResult result = (FontResult) value;
                                replyHandler.accept(result);
                                fontTypeface = result.typeface;
                            } catch (InterruptedException e) {
                                Handler replyThread = (Handler) replyHandler.handler;
                                CallbackWrapper replyCallback = (CallbackWrapper) replyHandler.callback;
                                replyThread.post(new FailureCallbackRunnable(replyCallback, -3, 0));
                            }
                        }
                    } else {
                        // On a cache hit, success is posted through the holder on the main looper
                        // and no fetch starts.
                        handler.post(new CallbackRunnable(holder, 0, cached));
                        fontTypeface = cached;
                    }
                } else {
                    String key = request.identifier + "-" + style;
                    Typeface cached = (Typeface) FontRequestLoader.cache.get(key);
                    if (cached == null) {
                        // Under FontRequestLoader.lock, this reply is added to the list of replies
                        // waiting on the key. Only the first request for a key creates the list
                        // and starts a fetch; later ones just append. Either way fontTypeface
                        // stays null, and the typeface arrives only through the callback.
                        ResultConsumer reply = new ResultConsumer(0, replyHandler);
                        synchronized (FontRequestLoader.lock) {
                            CompactMap pendingReplies = FontRequestLoader.pendingReplies;
                            ArrayList replies = (ArrayList) pendingReplies.getOrDefault(key, null);
                            if (replies != null) {
                                // A request for this key is already running; its result is shared.
                                replies.add(reply);
                                break pending;
                            }
                            ArrayList newReplies = new ArrayList<>();
                            newReplies.add(reply);
                            pendingReplies.put(key, newReplies);
                        }
                        FontFetchCallable fetch = new FontFetchCallable(key, context, request, style, 1);
                        ThreadPoolExecutor executor = FontRequestLoader.executor;
                        ResultConsumer completion = new ResultConsumer(1, key);
                        // new Handler() needs a looper on the current thread, so threads without
                        // one get the completion on the main looper.
                        Handler callbackHandler = Looper.myLooper() == null ? new Handler(Looper.getMainLooper())
                                : new Handler();
                        // The task pairs the fetch with a completion consumer tied to the key,
                        // delivered through callbackHandler.
                        BackgroundTask task = new BackgroundTask();
                        task.callable = fetch;
                        task.consumer = completion;
                        task.handler = callbackHandler;
                        executor.execute(task);
                    } else {
                        handler.post(new CallbackRunnable(holder, 0, cached));
                        fontTypeface = cached;
                    }
                }
            } else {
                FontStyleHelper helper = styleHelper;
                // Each resource entry is loaded with its weight, slant, TTC index and variation
                // settings, in the same first-is-base pattern used by createFromFontInfo.
                FontFamilyEntry entry = (FontFamilyEntry) family;
                helper.getClass();
                try {
                    FontFileEntry[] entries = entry.entries;
                    FontFamily.Builder builder = null;
                    for (FontFileEntry file : entries) {
                        try {
                            Font font = new Font.Builder(resources, file.resourceId).setWeight(file.weight)
                                    .setSlant(file.italic ? FontStyle.FONT_SLANT_ITALIC
                                            : FontStyle.FONT_SLANT_UPRIGHT)
                                    .setTtcIndex(file.ttcIndex)
                                    .setFontVariationSettings(file.variationSettings)
                                    .build();
                            if (builder == null) {
                                builder = new FontFamily.Builder(font);
                            } else {
                                builder.addFont(font);
                            }
                        } catch (IOException ignored) {
                        }
                    }
                    if (builder != null) {
                        FontFamily fontFamily = builder.build();
                        fontTypeface = new Typeface.CustomFallbackBuilder(fontFamily)
                                .setStyle(FontStyleHelper.matchStyle(fontFamily, style).getStyle())
                                .build();
                    }
                } catch (Exception ignored) {
                }
                // Success is posted to the main looper, but failure code -3 is delivered directly
                // on the calling thread.
                if (callback != null) {
                    if (fontTypeface != null) {
                        new Handler(Looper.getMainLooper()).post(
                                new TypefaceCallbackRunnable(callback, 0, fontTypeface));
                    } else {
                        callback.onFailed(-3);
                    }
                }
            }
        }
        // Reached by a provider blocking load, a provider cache hit and the resource-family path.
        // Note the argument order: keyStyle fills createCacheKey's style slot and style fills its
        // weight slot.
        if (fontTypeface != null) {
            fontCache.put(createCacheKey(resources, id, url, keyStyle, style), fontTypeface);
        }
        return fontTypeface;
    }

    /**
     * Wraps one resource font in a single-font family whose style is the font's own. The style and
     * weight arguments affect only the cache key. Any exception gives null, and nothing is cached.
     */
    public static Typeface createFromResource(Resources resources, int id, String name, int style, int weight) {
        FontStyleHelper helper = styleHelper;
        helper.getClass();
        Typeface typeface = null;
        try {
            Font font = new Font.Builder(resources, id).build();
            FontFamily family = new FontFamily.Builder(font).build();
            Typeface tf = new Typeface
                    .CustomFallbackBuilder(family)
                    .setStyle(font.getStyle())
                    .build();
            typeface = tf;
        } catch (Exception e) {

        }

        Typeface tf = typeface;
        if (tf != null) {
            String key = createCacheKey(resources, id, name, style, weight);
            fontCache.put(key, tf);
        }
        return tf;
    }

    /**
     * Joins package name, request name, style, id and weight with dashes. For example, package
     * "pkg", name "title", style 1, id 42 and weight 400 give "pkg-title-1-42-400".
     * getResourcePackageName throws Resources.NotFoundException for an unknown id.
     */
    public static String createCacheKey(Resources resources, int id, String requestName,
                                        int style, int weight) {
        return (new StringBuilder(resources.getResourcePackageName(id))
                .append('-').append(requestName).append('-')
                .append(style).append('-').append(id).append('-').append(weight)).toString();
    }
}
