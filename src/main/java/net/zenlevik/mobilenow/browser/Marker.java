/*
 * An empty interface with no members to implement.
 */
package net.zenlevik.mobilenow.browser;

public interface Marker {
}
