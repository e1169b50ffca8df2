/*
 * Checked failure raised when genMatrix2 rejects its inputs or cannot build the matrix.
 */
package auth.challenge;

public final class GenerationException extends ChallengeBaseException {

	public GenerationException(String msg) {
		super(msg);
	}

}
