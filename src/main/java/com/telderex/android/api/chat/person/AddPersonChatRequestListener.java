/*
 * Callbacks that AddPersonChatRequestTask invokes on the UI thread with its finished result.
 */
package com.telderex.android.api.chat.person;

public interface AddPersonChatRequestListener {
	public void onSuccess(AddPersonChatRequestResult addPersonChatRequestResult);
	public void onFailed(AddPersonChatRequestResult addPersonChatRequestResult);	
	public void updateProgress(int value);
	
}
