/*
 * A final, raw-typed HashMap subtype that adds no members of its own.
 */
package vpn.sdk;

import java.util.HashMap;

public final class SettingsMap extends HashMap {
}
