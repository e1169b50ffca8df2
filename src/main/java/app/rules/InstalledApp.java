/*
 * Mutable holder for one installed app's name, with no behavior.
 */
package app.rules;

public final class InstalledApp {
    public String name;
}
