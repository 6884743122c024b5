/*
 * Callbacks that the group-chat creation task uses to report success, failure or progress.
 */
package com.telderex.android.api.chat.group;

public interface AddGroupChatRequestListener {

	void onSuccess(AddGroupChatRequestResult result);

	void onFailed(AddGroupChatRequestResult result);

	void updateProgress(int Persent);

}
