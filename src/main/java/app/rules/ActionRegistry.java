/*
 * Maps action tag names to numeric action type codes, using a static map that is filled once when
 * the class loads.
 */
package app.rules;

import java.util.HashMap;

public abstract class ActionRegistry {
    // Action tag name to action type code.
    public final static HashMap<String, Integer> actionCodes = new HashMap<>();

    static {
        // Codes run from 1 to 9 in this order. A tag that is not in the map makes get return null,
        // not zero.
        actionCodes.put("log", 1);
        actionCodes.put("termsess", 2);
        actionCodes.put("alertuser", 3);
        actionCodes.put("promptuser", 4);
        actionCodes.put("userinput", 5);
        actionCodes.put("setparam", 6);
        actionCodes.put("endrule", 7);
        actionCodes.put("triggerrule", 8);
        actionCodes.put("assigngroup", 9);
    }
}
