/*
 * Callback handed the UserInfo once a lookup finishes.
 */
package org.cocos2dx.plugin;

public interface UserInfoResult {
	
	void onCompleted(UserInfo userInfo);
}
