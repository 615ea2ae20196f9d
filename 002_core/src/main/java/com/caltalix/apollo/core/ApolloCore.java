/*
 * Declares one public string constant, IMAGE_VALIDATE_SESSION_NAME, for other code to share.
 */
package com.caltalix.apollo.core;

public class ApolloCore {
	public static final String IMAGE_VALIDATE_SESSION_NAME = "APOLLO_IMAGE_VALIDATE_NAME";
}
