/*
 * A concrete LocalCacheBase that adds nothing and relies only on inherited behavior.
 */
package app.lang;

public final class EmptyLocalCache extends LocalCacheBase {
    public EmptyLocalCache() {
    }
}
