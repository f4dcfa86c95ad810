/** Stand-in for the umeng social share SDK: the base of the platforms' sign-in (SSO) handlers. */
package com.umeng.socialize.sso;

public class UMSsoHandler {

	public void addToSocialSDK() {
		// No platform app is reached from this stand-in, so there is nothing to register.
	}
}
