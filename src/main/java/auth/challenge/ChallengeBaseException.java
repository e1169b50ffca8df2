/*
 * Common checked base for the generator's two failure types, carrying only a message.
 */
package auth.challenge;

public abstract class ChallengeBaseException extends Exception{

	public ChallengeBaseException(String msg) {
		 super(msg);
	}
}
