package suggest;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File-name filter; kind 1 keeps PKCS#12 certificate files (.p12, .pfx, any case).
 */
public final class ExtensionFilter implements FilenameFilter {
    public final int kind;

    public ExtensionFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File dir, String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".p12") || lower.endsWith(".pfx");
    }
}
