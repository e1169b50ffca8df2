/*
 * Derives a 256-digit challenge code from a 10-digit seed, a login ID and a case flag. From that
 * code it builds a digit matrix, a response string and a salted password hash. Every public entry
 * point validates its inputs first and then calls getChallengeCodeFromSeed, which chains SHA-256
 * hashing, bit rotation and a big-integer decimal conversion. genResponse stores the code in the
 * static challengeCode field and getHash reads it back, so genResponse must run before getHash.
 * genMatrix2 keeps its own copy and leaves that field as it is. Failures surface as
 * GenerationException or HashException, with details sent to the shared logger.
 */
package auth.challenge;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

public final class ChallengeCodeGenerator {

	/**
	 * チャレンジコード バッファを初期化する
	 */
	public ChallengeCodeGenerator() {
		challengeCode = null;
	}

	/**
	 * 数字配列生成
	 * @param loginId 認証ID
	 * @param conf 表構成文字数（３文字表：3、４文字表：4）
	 * @param mxNo シード値
	 * @param check 英字大文字・英字小文字の判定（０：判定なし、１：判定あり）
	 * @return String 数字配列（暗号チェンジマトリクス2）
	 * @throws GenerationException 数字配列生成に失敗した場合
	 */
	public static String genMatrix2(String loginId, int conf, String mxNo, String check) throws GenerationException {
		// 認証ID妥当性判定
		if (!isValidLoginId(loginId)) {
			throw new GenerationException(ERR_MSG_LOGIN_ID);
		}
		// シードの妥当性判定
		if (!isValidMxNo(mxNo)) {
			throw new GenerationException(ERR_MSG_SEED);
		}
		// 異常な表構成では処理を継続しない
		if (!isValidConf(conf)) {
			throw new GenerationException(ERR_MSG_CONF);
		}
		// 英字大文字・英字小文字の判定
		if (!isValidCheck(check)) {
			throw new GenerationException(ERR_MSG_CHECK);
		}

		// チャレンジコード取得
		String challengeCode = getChallengeCodeFromSeed(loginId, mxNo, check);
		// The local challengeCode shadows the static field, so this method leaves the value
		// getHash reads unchanged. A null or non-256-digit code is reported as an internal error.
		if(!isValidChallengeCode(challengeCode)) {
			throw new GenerationException(ERR_MSG_INTERNAL);
		}

		// 数字配列生成
		int keyboardLength = conf * 16;	// 表構成サイズ計算
		// keyboardLength is 48 for conf 3 and 64 for conf 4, so offset is 208 or 192 and only the
		// last keyboardLength digits of the 256-digit code are used.
		int offset = challengeCode.length() - keyboardLength;

		// SIZE holds the tail digits, a comma, the same number of derived digits and a terminator:
		// 48+1+48+1 = 98 for conf 3, and 130 for conf 4.
		final int SIZE = conf * 32 + 2;
		byte[] posBytes = new byte[SIZE];	// 末尾(byte[48, 64]) + ","(byte[1]) + 変換後(byte[48, 64]) + "\0"(byte[1])
		// After isValidChallengeCode the code is all ASCII digits, so getBytes yields one byte per
		// digit and byte offsets match character positions.
		System.arraycopy(challengeCode.getBytes(), offset,
				posBytes, 0, keyboardLength);	// posBytes=[チャレンジコード(末尾)]
		posBytes[keyboardLength] = ',';				// posBytes=[チャレンジコード(末尾)]","[\0,  \0]
		int posIndex = keyboardLength + 1;

		// 数字配列でのカウント
		final int COUNT_LEN = 10;
		byte[] charAppearanceCount = new byte[COUNT_LEN];
		Arrays.fill(charAppearanceCount, (byte)0);
		// Each tail digit is rewritten as itself plus its running count of occurrences, modulo 10.
		// Any digit reaching 10 occurrences aborts the whole generation.
		for(int i = 0; i < keyboardLength; i++) {
			int posNat = posBytes[i] - '0';
			++charAppearanceCount[posNat];
			if(charAppearanceCount[posNat] >= COUNT_LEN) {
				logInfo("genChangeMatrix: creation failed");
				// 数字配列生成失敗例外
				throw new GenerationException("Illegal seed error. This error occurred if the seed has not been obtained from the authentication server.");
			}
			// A 7 seen for the first time becomes 8, the second 7 becomes 9 and the third 7
			// becomes 0.
			posBytes[posIndex++] = (byte)(((posNat) + charAppearanceCount[posNat]) % COUNT_LEN + '0');
		}
		// The terminator lands in the last array slot. trim strips it because trim removes leading
		// and trailing chars up to U+0020, leaving "<tail digits>,<derived digits>".
		posBytes[posIndex] = '\0';
		String digitsMatrixStr = new String(posBytes);
		digitsMatrixStr = digitsMatrixStr.trim();
		return digitsMatrixStr;
	}

	/**
	 * レスポンス生成
	 * @param loginId 認証ID
	 * @param conf 表構成文字数（３文字表：3、４文字表：4）
	 * @param mxNo シード値
	 * @param check 英字大文字・英字小文字の判定（０：判定なし、１：判定あり）
	 * @return String レスポンス
	 * @throws HashException レスポンス生成に失敗した場合
	 */
	public static String genResponse(String loginId, int conf, String mxNo, String check) throws HashException {
		// 認証ID妥当性判定
		if (!isValidLoginId(loginId)) {
			throw new HashException(ERR_MSG_LOGIN_ID);
		}
		// シードの妥当性判定
		if (!isValidMxNo(mxNo)) {
			throw new HashException(ERR_MSG_SEED);
		}
		// 異常な表構成では処理を継続しない
		if (!isValidConf(conf)) {
			throw new HashException(ERR_MSG_CONF);
		}
		// 英字大文字・英字小文字の判定
		if (!isValidCheck(check)) {
			throw new HashException(ERR_MSG_CHECK);
		}

		// チャレンジコード取得
		challengeCode = getChallengeCodeFromSeed(loginId, mxNo, check);
		// Unlike in genMatrix2, this assignment updates the static field, which getHash later
		// requires.
		if(!isValidChallengeCode(challengeCode)) {
			throw new HashException(ERR_MSG_INTERNAL);
		}

		// レスポンス生成
		int hash = 0;
		// wrapDigits holds the last four characters followed by the first four, so windows that
		// run past the end continue at the start.
		final int TOP4_INDEX_OF_CHALLENGE_CODE = challengeCode.length() - 4;
		byte[] wrapDigits = new byte[8];
		for (int i = 0; i < 4; i++) {
			wrapDigits[i] = (byte) challengeCode.charAt(TOP4_INDEX_OF_CHALLENGE_CODE + i);
		}
		for (int i = 4; i < 8; i++) {
			wrapDigits[i] = (byte) challengeCode.charAt(i - 4);
		}
		// The hash sums every 4-character window with weights 1, 10, 100 and 1000 on char codes,
		// not digit values, so '0' counts as 48. This loop covers windows starting at 0..251.
		for (int i = 0; i < challengeCode.length() - 4; i++) {
			int t1 = 0;
			int t2 = 1;
			for (int j = 0; j < 4; j++) {
				t1 += challengeCode.charAt(i + j) * t2;
				t2 *= 10;
			}
			hash += t1;
		}
		// For starts 252..255 the index 4+i-256+j maps into wrapDigits. For example, start 253
		// reads chars 253, 254, 255 and 0, so all 256 cyclic windows are summed once.
		for (int i = challengeCode.length() - 4; i < challengeCode.length(); i++) {
			int t1 = 0;
			int t2 = 1;
			for (int j = 0; j < 4; j++) {
				t1 += wrapDigits[4 + i - challengeCode.length() + j] * t2;
				t2 *= 10;
			}
			hash += t1;
		}
		final int ANSWER_LEN = 16 * conf;	// レスポンスの長さ
		// Each window adds at most 57*1111 = 63327, so 256 windows stay far below int overflow and
		// hash is non-negative. firstIndex therefore lies in 0..255.
		int firstIndex = hash % (challengeCode.length());
		byte[] answer = new byte[65];
		// The response is ANSWER_LEN digits read cyclically from firstIndex. With firstIndex 250
		// and conf 3, positions 0..5 take chars 250..255 and positions 6..47 take chars 0..41.
		for (int i = 0; i < ANSWER_LEN; i++) {
			if (i < challengeCode.length() - firstIndex) {
				answer[i] = (byte) challengeCode.charAt(i + firstIndex);
			} else {
				answer[i] = (byte) challengeCode.charAt(i + firstIndex - challengeCode.length());
			}
		}

		// answer has 65 slots so the terminator fits after 64 digits. For conf 3, trim also
		// removes the unused zero bytes after the terminator.
		answer[ANSWER_LEN] = '\0';	// ヌル文字終端
		String response = new String(answer);
		response = response.trim();
		return response;
	}

	/**
	 * 認証文字列は256バイトです
	 */
	private static final int CHALLENGE_CODE_LEN = 256;

	private static final String ERR_MSG_LOGIN_ID = "Login ID error";

	private static final String ERR_MSG_SEED = "Seed error";

	private static final String ERR_MSG_CONF = "Table type error";

	private static final String ERR_MSG_CHECK = "Case ignore/sensitive error";

	// チャレンジコードが想定外
	private static final String ERR_MSG_INTERNAL = "Internal error";

	/**
     * ロガー
     */
    public static final Logger logger = Logger.getLogger("SmxClientAPI");

    /**
     * SHA-256 メッセージダイジェスト
     */
    public static MessageDigest digest = null;

    /**
     * チャレンジコード バッファ
     */
    public static String challengeCode = null;

	/**
	 * 認証ID妥当性判定
	 * @param loginID 認証ID
	 * @return boolean
	 */
	public static boolean isValidLoginId(String loginID) {
		// Comparing with == against MODE_NONE matches only that same String instance; other empty
		// strings are rejected by the length check below.
		if (loginID == null || loginID == MODE_NONE) {
			logInfo("isValidLoginId: illegal LoginId [" + loginID +"]\n");
			return false;
		}
		final int SIZE = loginID.length();
		if (SIZE < 1 || SIZE > 256) {
			logInfo("isValidLoginId: illegal size " + SIZE + " of loginId [" +  loginID +"]\n");
			return false;
		}
		// The whole ID must match: ASCII letters, digits and printable punctuation, including '.',
		// '`' and '@', which the password pattern in getHash leaves out.
		String pattern = "[[0-9][a-z][A-Z]\\!\"\\#\\\\$%&'\\(\\)\\*\\+\\,\\-/:;<=>\\?\\^_\\{\\|\\}~\\]\\[.`@]+";
		return matchesPattern(loginID, pattern);
	}

	/**
	 * シードのslMxNo 妥当性判定
	 * @param slMxNo シードのslMxNo
	 * @return boolean
	 */
	public static boolean isValidMxNo(String slMxNo) {
		// The seed must be exactly 10 characters, all decimal digits.
		if (slMxNo == null || slMxNo == MODE_NONE || slMxNo.length() != 10) {
			logInfo("isValidMxNo: illegal mxNo [" + slMxNo + "]\n");
			return false;
		}
		String pattern = "[0-9]+";
		return matchesPattern(slMxNo, pattern);
	}

	/**
	 * 英字大文字・英字小文字の判定 妥当性判定
	 * @param slCaseCheck 英字大文字・英字小文字の判定
	 * @return boolean
	 */
	public static boolean isValidCheck(String slCaseCheck) {
		if (slCaseCheck == null || slCaseCheck == MODE_NONE || slCaseCheck.length() != 1) {
			logInfo("isValidCheck: illegal check [" + slCaseCheck+"]\n");
			return false;
		}
		// Only "0" (case ignored) and "1" (case kept) pass.
		String pattern = "[01]";
		return matchesPattern(slCaseCheck, pattern);
	}

	/**
	 * チャレンジコードの妥当性判定
	 * @param cc チャレンジコード
	 * @return boolean
	 */
	public static boolean isValidChallengeCode(String cc) {
		// A valid challenge code is exactly CHALLENGE_CODE_LEN decimal digits.
		if (cc == null || cc == MODE_NONE || cc.length() != CHALLENGE_CODE_LEN) {
			logInfo("isValidChallengeCode: illegal challengeCode " + cc.length() + ", [" + cc + "]\n");
			return false;
		}
		String pattern = "[0-9]+";
		return matchesPattern(cc, pattern);
	}

	/**
	 * 表構成文字数の妥当性判定
	 * @param conf 表構成文字数（３文字表：3、４文字表：4）
	 * @return boolean
	 */
	public static boolean isValidConf(int conf) {
		if (conf != 3 && conf != 4) {
			logInfo("isValidConf: invalid conf [" + conf + "]\n");
			return false;
		}
		return true;
	}

	/**
	 * 値群を正規表現パターンと照らし合わせる
	 * @param str 値群
	 * @param pattern 正規表現パターン
	 * @return boolean
	 */
	public static boolean matchesPattern(String str, String pattern){
		// Returns false for a MODE_NONE pattern, a null or MODE_NONE string, a non-matching string
		// or a malformed pattern. String.matches requires the entire string to match, not just a
		// part of it.
		boolean result = false;
		if (pattern == MODE_NONE) {
			logInfo("isValid: illegal pattern [" + pattern + "]\n");
			return result;
		}
		if (str == null || str == MODE_NONE) {
			logInfo("isValid: illegal str [" + str + "]\n");
			return result;
		}
		try {
			result = str.matches(pattern);
			if (!result) {
				logInfo("isValid: invalid string [" + str + "]\n");
				return result;
			}
		} catch (PatternSyntaxException e) {
			logInfo("isValid: " + e.getMessage());
		}
		return result;
	}

	/**
	 * シード値からチャレンジコードを生成
	 * @param loginId 認証ID
	 * @param slMxNo シード値
	 * @param slCaseCheck 英字大文字小文字の判定（０：判定なし、１：判定あり）
	 * @return チャレンジコード
	 */
	public static String getChallengeCodeFromSeed(String loginId, String slMxNo, String slCaseCheck) {
		// Any value other than "0" takes the case-sensitive path; validated callers pass only "0"
		// or "1".
		boolean isCaseIgnored = slCaseCheck.equalsIgnoreCase("0");
		// The seed plus "@0" is hashed and written as 64 uppercase hex characters. These are then
		// joined with "@" and the login ID and hashed again into the 32-byte C2.
		String enteringC1 = slMxNo.concat("@0");
		String firstHashedText = toHex(sha256(enteringC1.getBytes()), false);
		// hashed == null の場合の処理
		if (firstHashedText == null) {
			return null;
		}
		String initialC2 = firstHashedText.concat("@").concat(loginId);
		byte[] initialC2Bytes = sha256(initialC2.getBytes());
		// For any non-empty C2 this overload returns 309, which is floor(1024*log10 2)+1, the most
		// decimal digits a 1024-bit number can have.
		int randomC3Size = restoreRandomFromC2(initialC2Bytes);

		String randomDecimal = randomC3Size > 0 ? restoreRandomFromC2(initialC2Bytes, randomC3Size) : null;
		// toDecimal yields 308 digits here, and the first 256 of them form the raw code.
		String topOfRandom = randomDecimal.substring(0, 256);
		if (topOfRandom == null || topOfRandom.length() < CHALLENGE_CODE_LEN) {
			logInfo("getChallengeCodeFromSeed: illegal src");
			return null;
		}
		// Both compose methods overwrite positions 128 and 255, putting the least-frequent even
		// digit at 128. Position 255 gets that same even digit when case is ignored, or the
		// least-frequent odd digit otherwise, so the parity of the last digit records the flag.
		if(isCaseIgnored) {	// 判定なし（"0"）
			return composeChallengeCodeWithoutCaseSensitive(topOfRandom);
		}

		byte[] smallest2DecimalChars = getDecimalAppearanceRatio(topOfRandom);
		return composeChallengeCodeWithCaseSensitive(topOfRandom, smallest2DecimalChars);
	}

	/**
	 * ランダム生成2 (CaseCheckが０：判定なし)
	 * @param src ランダム1
	 * @return String
	 */
	private static String composeChallengeCodeWithoutCaseSensitive(String src) {
		// The counts come from the unmodified 256 digits, and twoAsciiCodes[0] is written to both
		// positions. For example, if 4 is the rarest even digit, chars 128 and 255 both become
		// '4'.
		String substringedFrom0 = src.substring(0, 256);

		byte[] smallest2DecimalChars = getDecimalAppearanceRatio(substringedFrom0);
		String randomC6 = substringedFrom0;
		byte[] twoAsciiCodes = { (byte)(smallest2DecimalChars[0] + '0'), (byte)(smallest2DecimalChars[1] + '0') };
		byte[] randomC6Bytes = randomC6.getBytes();
		randomC6Bytes[255] = twoAsciiCodes[0];
		randomC6Bytes[128] = twoAsciiCodes[0];
		return new String(randomC6Bytes);
	}

	/**
	 * ランダム生成2 (CaseCheckが１：判定あり)
	 * @param src ランダム1
	 * @param table 出現回数が最少の偶数・奇数
	 * @return String
	 */
	private static String composeChallengeCodeWithCaseSensitive(String src, byte[] table) {
		// Position 128 gets the rarest even digit and position 255 the rarest odd one, so this
		// code always ends in an odd digit. getHash uses that to keep the password's case.
		String substringedFrom0 = src.substring(0, 256);
		byte[] twoAsciiCodes = { (byte)(table[0] + '0'), (byte)(table[1] + '0') };
		byte[] randomC6Bytes = substringedFrom0.getBytes();
		randomC6Bytes[255] = twoAsciiCodes[1];
		randomC6Bytes[128] = twoAsciiCodes[0];
		return new String(randomC6Bytes);
	}

	/**
	 * 16進文字列変換
	 * @param src バイト配列
	 * @param conv 変換フラグ（true:小文字に変換、false:大文字に変換）
	 * @return String
	 */
	public static String toHex(byte[] src, boolean conv) {
		if (src == null || src.length == 0) {
			logInfo("toHex: illegal src");
			return null;
		}
		StringBuffer hexSB = new StringBuffer();
		final int SRC_LEN = src.length;
		for (int i = 0; i < SRC_LEN; i++) {
			// Masking each nibble stops negative bytes from sign-extending. Byte 0xAF (-81) gives
			// "a" then "f", so 32 bytes always become 64 characters.
			hexSB.append(Integer.toHexString(0x0F & (src[i] >> 4)));
			hexSB.append(Integer.toHexString(0x0F & src[i]));
		}
		return conv ? hexSB.toString().toLowerCase() : hexSB.toString().toUpperCase();
	}

	/**
	 * 0 - 9の数字の出現回数を数え、出現回数が最少の偶数と奇数を返す
	 *
	 * @param src 10進数字列
	 * @return byte[]
	 */
	private static byte[] getDecimalAppearanceRatio(String src) {
		if (src == null || src.length() == 0) {
			logInfo("getDecimalAppearanceRatio: illegal src");
			return null;
		}
		final int LEN = 10;
		byte[] decimalAppearance = new byte[LEN];
		Arrays.fill(decimalAppearance, (byte)0);
		byte[] digitBytes = src.getBytes();
		final int DECIMAL_LEN = decimalAppearance.length;
		// Counts each digit of the string; any non-digit byte makes the method log and return
		// null.
		for(int i = 0; i < digitBytes.length; i++) {
			int decimal = digitBytes[i] - '0';
			if (decimal >= 0 && decimal < DECIMAL_LEN) {
				++decimalAppearance[decimal];
			} else {
				logInfo("getDecimalAppearanceRatio: illegal nat: " + decimal + ", input[" + i + "]: " + digitBytes[i]);
				return null;
			}
		}
		final byte SMALLEST= 0;
		byte[] result = new byte[2];
		result[0] = SMALLEST;
		result[1] = SMALLEST + 1;
		// result[0] tracks the even digit with the fewest occurrences and result[1] the odd one.
		// The strict < keeps the lower digit on ties, so with even counts 25, 30, 22, 22, 27 the
		// even result is 4, not 6.
		for (int i = 0; i < DECIMAL_LEN; ++i) {
			if (i % 2 == 0) {
				int idx = result[0];
				result[0] = decimalAppearance[i] < decimalAppearance[idx] ? (byte)i : (byte)result[0];
			} else {
				int idx = result[1];
				result[1] = decimalAppearance[i] < decimalAppearance[idx] ? (byte)i : (byte)result[1];
			}
		}
		return result;
	}

	/**
	 * ランダム生成1 2/6 (暗号C2をもとに暗号C3を生成する)
	 * @param hashed 16進数SHA-256でソルト初回暗号化された暗号C2
	 * @return byte[]
	 */
	private static byte[] restoreC3Bytes(byte hashed[]){
		// Only the first 32 bytes, one SHA-256 digest, are used.
		byte[] rawC2 = new byte[32];
		System.arraycopy(hashed, 0, rawC2, 0, 32);
		byte[] rawC3 = new byte[128];
		// rawC2 is rotated again in each pass, so the four digests come from rotations by 1, 2, 3
		// and 4 bits and together fill 128 bytes, or 1024 bits.
		for ( int i = 0 ; i < 4 ; i ++ ) {
			rawC2 = rotate( rawC2 );	// 左回転
			if(rawC2 == null) {
				return null;
			}
			byte[] tmp = sha256( rawC2 );
			System.arraycopy(tmp, 0, rawC3, i*32, 32);	// 回転後の値のSHA-256を32byteずつ連結
		}
		return rawC3;
	}

	/**
	 * ランダム生成1 1/6 (暗号C2の妥当性判定とランダムの桁数算出)
	 * @param initialC2Bytes 認証IDに応じた個別の暗号C2 のバイト配列
	 * @return int
	 */
	private static int restoreRandomFromC2(byte[] initialC2Bytes){
		if ( initialC2Bytes == null || initialC2Bytes.length==0 ) {
			logInfo("restoreRandom: illegal src");
			return -1;
		}
		final int SIZE = 1024;
		// 1024*log10 2 is about 308.25, so size is 309.
		int size = (int) (Math.floor(SIZE * Math.log10(2.0)) + 1);
		if(size > 0) {
			return size;
		} else {
			logInfo("restoreRandom: illegal size");
			return -1;
		}
	}

	/**
	 * ランダム生成1 4/6 (生成されたランダムを取得する)
	 * @param initialC2Bytes 暗号C2のバイト配列
	 * @param size 任意数
	 * @return String
	 */
	private static String restoreRandomFromC2(byte[] initialC2Bytes, int size) {
		byte[] rawC3 = restoreC3Bytes(initialC2Bytes);// 暗号C2から暗号C3を生成する
		if(rawC3 == null){
			return null;
		}
		// The 1024-bit value becomes a decimal string of size-1 digits.
		String interimOfRestoredC3 = toDecimal(rawC3, size);
		if(interimOfRestoredC3 == null){
			return null;
		}
		return interimOfRestoredC3;
	}

	/**
	 * ランダム生成	 2/2 (bit列のローテーション)
	 * 左にローテートする（１ビット左回転）
	 * @param src 32バイトのバイト配列
	 * @return byte[]
	 */
	private static byte[] rotate(byte[] src){
		if (src == null || src.length == 0) {
			logInfo("rotate: illegal src");
			return null;
		}
		final int TAIL = src.length -1;
		byte[] dst = new byte[src.length];
		System.arraycopy(src, 0, dst, 0, src.length);
		// The top bit of byte 0 is saved before shifting and then becomes the lowest bit of the
		// last byte, so the array rotates as one big-endian bit string. dst is a copy, so src is
		// left unchanged.
		boolean first = (dst[0] & 0x80) != 0;
		for(int i = 0; i < TAIL; i++) {
			// Each byte moves left one bit and takes in the top bit of the next byte; the cast
			// back to byte drops the bit shifted out.
			dst[i] = (byte) ((dst[i] << 1) | (((dst[i + 1] & 0x80) != 0) ? 1 : 0));
		}
		dst[dst.length - 1] = (byte) ((dst[dst.length - 1] << 1) | (first ? 1 : 0));
		return dst;
	}

	/**
	 * ランダム生成3_2/2 (ランダムを10進数文字列に変換)
	 * @param src SHA-256x4回でソルト暗号化された暗号C3
	 * @param size ランダム1のプロセスで生成された任意の数値(1024bitからの導出)
	 * @return String
	 */
	private static String toDecimal(byte[] src, int size){
		if (size <= 0) {
			logInfo("toDecimal: illegal dstSize");
			return null;
		}
		// 符号なし整数として10進文字列化する
		String base10 = new BigInteger(1, src).toString();
		String ret = base10;
		final int DIGITS_DROPPED = 1;
		int lenRet = ret.length();
		// With size 309, cnfSize is 308. A 309-digit value loses its leading digit and a shorter
		// one is left-padded with zeros, so the result has exactly cnfSize digits.
		int cnfSize = size - DIGITS_DROPPED;
		if (lenRet > cnfSize) {
			int idx = lenRet - (cnfSize);
			ret = ret.substring(idx);
		}
		if (ret.length() < cnfSize) {
			ret = new StringBuilder().append(ret).insert(0, "0".repeat(cnfSize - ret.length())).toString();
		}
		if (ret.length() > cnfSize) {
			ret = ret.substring(0, cnfSize);
		}
		return ret;
	}

	/**
	 * ハッシュ化(SHA-256)
	 * @param msg 暗号前のデータ
	 * @return String
	 * @throws HashException ハッシュ化に失敗した場合
	 */
	public static String getHash(String msg) throws HashException {
		// The password must be 1 to 64 characters from the login-ID character set, minus '.', '`'
		// and '@'. Any failure is reported as "Password error".
		boolean isPassword;
		if (msg == null || msg == MODE_NONE) {
			logInfo("isValidPassword: illegal password [" +  msg +"]\n");
			isPassword = false;
		} else {
			final int SIZE = msg.length();
			if (SIZE < 1 || SIZE > 64) {
				logInfo("isValidLoginId: illegal size " + SIZE + " of password\n");
				isPassword = false;
			} else {
				String pattern = "[[0-9][a-z][A-Z]\\!\"\\#\\\\$%&'\\(\\)\\*\\+\\,\\-/:;<=>\\?\\^_\\{\\|\\}~\\]\\[]+";
				isPassword = matchesPattern(msg, pattern);
			}
		}
		if (!isPassword) {
			throw new HashException("Password error");
		}

		// challengeCode is the static field set by the last genResponse call; genMatrix2 does not
		// set it.
		if (challengeCode == null) {
			logInfo("getHash: challengeCode is null");
			throw new HashException("No call genMatrix() error");
		}
		if(!isValidChallengeCode(challengeCode)) {
			throw new HashException("Internal error");
		}
		// 暗号パスワードに追加
		// 最後の数字が奇数の場合のみパスワードをそのまま使い、それ以外は大文字化
		int numberDigits = challengeCode.length();
		boolean keepCase = false;
		if ( challengeCode != null && numberDigits >= 2 ) {
			// The last digit is odd only when genResponse ran with check "1". So the case is kept
			// for case-sensitive codes and the password is uppercased otherwise.
			int lastOfChallengeCodeNum = (byte) (challengeCode.getBytes()[numberDigits - 1] - '0');
			if(lastOfChallengeCodeNum >= 0 && lastOfChallengeCodeNum <= 10) {
				if(lastOfChallengeCodeNum % 2 != 0) {
					keepCase = true;	// 奇数の場合のみ大文字化しない
				}
			}
		}
		String passWithChallenge = null;
		if(keepCase) {
			passWithChallenge = msg.concat(challengeCode);
		} else {
			String upperCase = msg.toUpperCase();
			passWithChallenge = upperCase.concat(challengeCode);
		}

		// The hash input is the password, uppercased or not, followed by all 256 challenge digits;
		// the output is lowercase hex.
		byte[] hashed = sha256(passWithChallenge.getBytes());
		String hashedPassword = toHex(hashed, true);	// 32バイトを64文字の16進文字列に変換
		if(hashedPassword != null) {
			return hashedPassword;
		} else {
			throw new HashException("Internal error");
		}
	}

	/**
	 * SHA-256
	 * @param src byte配列
	 * @return byte[]
	 */
	public static byte[] sha256(byte[] src) {
		// Returns null for null or empty input and when SHA-256 is unavailable, and callers treat
		// null as failure.
		if ( src == null || src.length == 0 ){
			logInfo("sha256: illegal bytes");
			return null;
		}
		try {
			if ( digest == null ) { // 初回のみ実行用
				digest = MessageDigest.getInstance("SHA-256");
			}
			// digest() resets the instance after each call, so the one lazily created object
			// serves every hash.
			byte[] ret = digest.digest(src);
			return ret;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * logger info 用
	 *
	 * @param msg:ログに書くメッセージ
	 */
	public static void logInfo(String msg) {
		// Every diagnostic in this class goes through here to the shared logger at INFO level.
		logger.info(msg);
	}

	/**
	 * 空文字参照私用ガード(値位比較用に必要)
	 */
	private static final String MODE_NONE = "";

}
