/*
 * Mutable state handed to Evaluator.evaluate; installedApps is static, so all contexts share one
 * list.
 */
package app.rules;

import java.util.ArrayList;

import app.colors.TypedRecord;

public final class RuleContext {
    public TypedRecord state;
    public ArrayList results = null;
    public int flags = 0;
    public RuleDocument source = null;

    public static ArrayList installedApps;
}
