package com.lansosdk.box;

/**
 * Thrown when a file or setting is not supported.
 */
public class LSOFileNotSupportException extends Exception {
	/**
	 * A checked exception: the asset constructors declare it through throws Exception.
	 */
	public LSOFileNotSupportException(String message) {
		super(message);
	}
}
