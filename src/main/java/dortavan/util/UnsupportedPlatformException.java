/*
 * Unchecked exception that carries only a message, thrown for an unsupported platform.
 */
package dortavan.util;

public class UnsupportedPlatformException extends RuntimeException {

	public UnsupportedPlatformException(String message) {
		super(message);
	}
}
