/*
 * Builds rule XML strings, parses them with RuleDocument from a byte stream and evaluates them
 * against a RuleContext whose TypedRecord holds device facts as name/value params. The tests
 * expect evaluate to return 0 when the session goes on and 2 when termsess runs. flags picks the
 * phase, 1 before login and 2 after, and a rule runs only if its triggers include that phase,
 * unless triggerrule calls it. Side effects land in static state: RuleDocument.cache,
 * RuleContext.installedApps, RuleDocument.skipTriggers and the log table. reset clears these after
 * each test.
 */
package app.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import org.robolectric.RuntimeEnvironment;
import app.colors.TypedRecord;
import app.core2.DatabaseHelper;
import download.cache.StorageManager;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import net.zenlevik.mobilenow.AppReset;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client-verification rule language: the program's parser and evaluator on rule XML. */
@RunWith(RobolectricTestRunner.class)
public class RuleDocumentTest {
    @After
    public void reset() {
        // Static fields that the tests set directly or through evaluation; clearing them keeps one
        // test's params and apps out of the next.
        RuleDocument.cache.clear();
        RuleContext.installedApps = null;
        RuleDocument.skipTriggers = false;
        AppReset.singletons();
    }

    /** Device facts as verifyClient gathers them; flags 1 before login, 2 after. */
    private static RuleContext facts(int flags, String... pairs) {
        TypedRecord state = new TypedRecord(29, false);
        HashMap<String, String> params = new HashMap<>();
        // Reads pairs two at a time as name then value; an odd count throws
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        state.params = params;
        RuleContext context = new RuleContext();
        context.state = state;
        context.flags = flags;
        return context;
    }

    private static String rule(String name, String triggers, String eval, String cases) {
        return "<Rule Name=\"" + name + "\"><Triggers>" + triggers + "</Triggers><Body><Condition><Eval>" + eval
                + "</Eval>" + cases + "</Condition></Body></Rule>";
    }

    private static int evaluate(RuleContext context, String... rules) throws Exception {
        // Rules are joined in the given order, which matters because later rules read params that
        // earlier ones set.
        String xml = "<Rules>" + String.join("", rules) + "</Rules>";
        return new RuleDocument(new ByteArrayInputStream(xml.getBytes())).evaluate(context, StorageManager.instance,
                RuntimeEnvironment.getApplication());
    }

    /**
     * Runs in both phases; the tests expect the case value android to match the fact Android, and
     * any other OS to fall through to the default termsess.
     */
    private static final String OS_RULE = rule("os", "<prelogin/><postlogin/>", "<ostype/>",
            "<Case Value=\"android\"><log Priority=\"Information\">ok</log></Case><Case Default=\"true\"><termsess/></Case>");

    @Test
    public void aFactMatchingACaseLetsTheSessionGoOnAndTheDefaultCaseEndsIt() throws Exception {
        assertEquals(0, evaluate(facts(2, "ostype", "Android"), OS_RULE));
        // The fact iOS matches no named case, so the default runs termsess and evaluate returns 2.
        assertEquals(2, evaluate(facts(1, "ostype", "iOS"), OS_RULE));
        // a rule whose triggers do not include the current phase does not run
        assertEquals(0, evaluate(facts(2, "ostype", "iOS"), rule("pre", "<prelogin/>", "<ostype/>",
                "<Case Default=\"true\"><termsess/></Case>")));
        // the default case runs only when no named case ran
        assertEquals(0, evaluate(facts(1, "networktype", "WiFi"), rule("net", "<prelogin/>", "<networktype/>",
                "<Case Value=\"wifi\"/><Case Default=\"true\"><termsess/></Case>")));
    }

    @Test
    public void setparamAssigngroupAndAppinstalledFeedLaterConditions() throws Exception {
        String set = rule("set", "<postlogin/>", "<ostype/>",
                "<Case Value=\"Android\"><setparam Name=\"zone\">lab</setparam></Case>");
        String group = rule("group", "<postlogin/>", "<param>zone</param>",
                "<Case Value=\"lab\"><assigngroup>staff,guests</assigngroup></Case>");
        String member = rule("member", "<postlogin/>", "<memberof/>", "<Case Value=\"guests\"><termsess/></Case>");
        // Chain: set stores zone=lab, group reads zone and assigns staff,guests, and member then
        // sees guests and ends the session with 2.
        assertEquals(2, evaluate(facts(2, "ostype", "Android"), set, group, member));
        assertEquals("lab", RuleDocument.cache.get("zone"));

        InstalledApp installed = new InstalledApp();
        installed.name = "Super Tether";
        RuleContext.installedApps = new ArrayList<>(java.util.Collections.singletonList(installed));
        // The tests expect appinstalled to match on part of the name: Tether is found in Super
        // Tether, giving 2. After the same list entry is renamed to Calculator, the result is 0.
        String app = rule("app", "<postlogin/>", "<appinstalled>Tether</appinstalled>", "<Case Value=\"true\"><termsess/></Case>");
        assertEquals(2, evaluate(facts(2), app));
        installed.name = "Calculator";
        assertEquals(0, evaluate(facts(2), app));
    }

    @Test
    public void endruleStopsOnlyItsRuleAndTriggerruleRunsANamedRule() throws Exception {
        String end = rule("end", "<postlogin/>", "<ostype/>", "<Case Value=\"Android\"><endrule/><termsess/></Case>");
        String next = rule("next", "<postlogin/>", "<ostype/>", "<Case Value=\"Android\"><setparam Name=\"ran\">yes</setparam></Case>");
        // endrule stops the end rule before its termsess, giving 0, while next still runs and sets
        // ran=yes.
        assertEquals(0, evaluate(facts(2, "ostype", "Android"), end, next));
        assertEquals("yes", RuleDocument.cache.get("ran"));

        // an unknown rule name stops the calling sequence with 1, which the set clears
        String missing = rule("caller", "<prelogin/>", "<ostype/>",
                "<Case Value=\"Android\"><triggerrule>nobody</triggerrule><termsess/></Case>");
        assertEquals(0, evaluate(facts(1, "ostype", "Android"), missing));
        // the target has only a timer trigger: triggerrule runs its body directly
        String target = rule("target", "<timer Starttime=\"600\"/>", "<ostype/>", "<Case Value=\"Android\"><termsess/></Case>");
        String caller = rule("caller", "<prelogin/>", "<ostype/>", "<Case Value=\"Android\"><triggerrule>target</triggerrule></Case>");
        // target comes first but has no prelogin trigger; it runs only through caller's
        // triggerrule, and its termsess gives 2.
        assertEquals(2, evaluate(facts(1, "ostype", "Android"), target, caller));
        // afterwards rules check their triggers again
        assertEquals(0, evaluate(facts(2, "ostype", "Android"), rule("pre", "<prelogin/>", "<ostype/>",
                "<Case Value=\"Android\"><termsess/></Case>")));
    }

    @Test
    public void logWritesTheLogTableAtItsPriority() throws Exception {
        // With logging enabled, the log action writes rows to the database's log table.
        StorageManager.instance.loggingEnabled = 1;
        evaluate(facts(1, "ostype", "Android"), rule("log", "<prelogin/>", "<ostype/>",
                "<Case Value=\"Android\"><log Priority=\"Warning\">rooted check</log><log Priority=\"debug\">dropped</log></Case>"));
        Cursor cursor = ((DatabaseHelper) StorageManager.instance.dataRoot).getReadableDatabase()
                .rawQuery("select level, msg from log", null);
        // Only the Warning entry is stored, so the count is 1; the test expects level 5 for it.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(5, cursor.getInt(0));
        assertTrue(cursor.getString(1).startsWith("rooted check"));
        cursor.close();
        ((DatabaseHelper) StorageManager.instance.dataRoot).close();
    }

    @Test
    public void anUnknownTriggerFailsTheParse() throws Exception {
        String bad = rule("x", "<whenever/>", "<ostype/>", "<Case Value=\"Android\"><termsess/></Case>");
        // The AssertionError is not a RuntimeException, so a parse that wrongly succeeds is not
        // swallowed by the catch below.
        try {
            evaluate(facts(2, "ostype", "Android"), bad);
            throw new AssertionError("parsed: " + bad);
        } catch (RuntimeException expected) {
            assertEquals("trigger type is error", expected.getMessage());
        }
    }
}
