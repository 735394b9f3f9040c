// Stand-in for the QQ SDK (Tencent Connect): the app's listener for a QQ sign-in, profile or share.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
