/*
 * Mutable holder for a user lookup outcome, starting in an error state.
 */
package org.cocos2dx.plugin;

public class UserInfo {
	boolean isError = true;
	String errorMessage = "";
	String userId = "";
	String oAuthId = "";
	Exception exception = null;
	
	UserInfo() {
		
	}
}
