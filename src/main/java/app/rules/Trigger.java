/*
 * Holds one rule trigger. typeOf maps timer, postlogin and prelogin to 4, 2 and 1 and throws
 * RuntimeException for any other name. The parser sets startTime and interval only for timers;
 * other triggers keep 0.
 */
package app.rules;

public final class Trigger {
    public long interval;
    public long startTime;
    public final int type;

    public Trigger(int triggerType) {
        startTime = 0;
        interval = 0;
        this.type = triggerType;
    }

    public static int typeOf(String name) {
        int result;
        if ("timer".equals(name)) {
            result = 4;
        }
        else if ("postlogin".equals(name)) {
            result = 2;
        }
        else if ("prelogin".equals(name)) {
            result = 1;
        }
        else {
            throw new RuntimeException("trigger type is error");
        }
        return result;
    }
}
