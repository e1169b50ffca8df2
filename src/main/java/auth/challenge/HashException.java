/*
 * Checked failure raised by genResponse and getHash for invalid input or internal hashing
 * problems.
 */
package auth.challenge;

public final class HashException extends ChallengeBaseException {

	public HashException(String msg) {
		super(msg);
	}

}
