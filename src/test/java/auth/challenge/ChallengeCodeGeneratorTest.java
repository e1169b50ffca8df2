/*
 * Tests the static matrix code generator through its output only. genResponse builds a 256-digit
 * code, keeps it in a static field and returns a window of it; getHash hashes a password together
 * with that code; genMatrix2 maps digits by their running count. getHash depends on an earlier
 * genResponse, and a newly constructed generator has no code, as the error test expects. A local
 * SHA-256 helper gives the expected hash in lowercase hex.
 */
package auth.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.MessageDigest;
import org.junit.Test;

/** The matrix (SMX) code generator: the digits a login shows and the hash it answers. */
public class ChallengeCodeGeneratorTest {

    /**
     * Lowercase hex, two digits per byte; the string is encoded with the platform's default
     * charset.
     */
    private static String sha256Hex(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes())) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Test
    public void responseIsAWindowOfTheCodeAndTheHashIsThePasswordWithTheCode() throws Exception {
        // A new instance first, so that the static code comes from the call below.
        new ChallengeCodeGenerator();
        // With table type 3 the response is 48 digits; type 4 gives 64.
        String response = ChallengeCodeGenerator.genResponse("user01", 3, "0123456789", "1");
        String code = ChallengeCodeGenerator.challengeCode;
        assertEquals(256, code.length());
        assertEquals(48, response.length());
        // Doubling the code lets a window that wraps past the end still match.
        assertTrue((code + code).contains(response));
        assertEquals(64, ChallengeCodeGenerator.genResponse("user01", 4, "0123456789", "1").length());

        // the password keeps its case only when the code's last digit is odd
        boolean odd = (code.charAt(255) - '0') % 2 != 0;
        assertEquals(sha256Hex((odd ? "Pass1" : "PASS1") + code), ChallengeCodeGenerator.getHash("Pass1"));
        // the seed and the login id decide the code
        assertEquals(response, ChallengeCodeGenerator.genResponse("user01", 3, "0123456789", "1"));
        // Only the login id differs from the call above.
        assertTrue(!response.equals(ChallengeCodeGenerator.genResponse("user02", 3, "0123456789", "1")));
    }

    @Test
    public void badInputsAreRefused() throws Exception {
        // Each row holds one fault: an empty login id, a nine-digit seed, a non-digit in the seed,
        // a last argument of 2, or a space in the login id.
        String[][] bad = {{"", "0123456789", "1"}, {"user01", "012345678", "1"}, {"user01", "012345678x", "1"},
                {"user01", "0123456789", "2"}, {"user 01", "0123456789", "1"}};
        for (String[] b : bad) {
            try {
                ChallengeCodeGenerator.genResponse(b[0], 3, b[1], b[2]);
                fail(String.join("/", b));
            } catch (HashException expected) {
            }
        }
        try {
            // Table type 5 is refused, while types 3 and 4 are accepted above.
            ChallengeCodeGenerator.genResponse("user01", 5, "0123456789", "1");
            fail("table type 5");
        } catch (HashException expected) {
        }
        new ChallengeCodeGenerator();
        try {
            ChallengeCodeGenerator.getHash("Pass1");
            fail("hash without a code");
        } catch (HashException expected) {
            assertEquals("No call genMatrix() error", expected.getMessage());
        }
        // A code exists again, so the password checks below are reached; a last argument of 0 is
        // accepted like 1.
        ChallengeCodeGenerator.genResponse("user01", 3, "0123456789", "0");
        // An empty password, one containing '@', and one 65 characters long are each refused.
        for (String pw : new String[] {"", "a@b", "x".repeat(65)}) {
            try {
                ChallengeCodeGenerator.getHash(pw);
                fail(pw);
            } catch (HashException expected) {
                assertEquals("Password error", expected.getMessage());
            }
        }
    }

    @Test
    public void matrixMapsEachDigitByItsCountAndRefusesSeedsWithATenfoldDigit() throws Exception {
        String accepted = null;
        String refused = null;
        // Tries seeds 0000000000 to 0000000099 and stops once one seed has been accepted and one
        // refused.
        for (int seed = 0; seed < 100 && (accepted == null || refused == null); seed++) {
            String mxNo = String.format("%010d", seed);
            try {
                String m = ChallengeCodeGenerator.genMatrix2("user01", 4, mxNo, "1");
                if (accepted == null) accepted = m;
            } catch (GenerationException e) {
                // Only the last refused seed is kept; the test just needs one to exist.
                refused = mxNo;
            }
        }
        assertNotNull(refused);
        // The matrix string has two comma-separated parts, the first of them 64 digits long.
        String[] parts = accepted.split(",");
        assertEquals(64, parts[0].length());
        int[] count = new int[10];
        for (int i = 0; i < 64; i++) {
            int d = parts[0].charAt(i) - '0';
            count[d]++;
            // A digit d at its n-th occurrence maps to (d + n) mod 10; for example, the third 8
            // maps to (8 + 3) % 10 = 1.
            assertEquals((d + count[d]) % 10, parts[1].charAt(i) - '0');
        }
    }
}
