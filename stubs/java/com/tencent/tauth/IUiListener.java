// Stand-in for the QQ Open SDK (com.tencent.tauth.IUiListener): receives the outcome of a QQ
// login or share, handed over by Tencent.onActivityResultData.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
