/*
 * Click callback with a context and view, accepted by the builder's add-view methods.
 */
package cn.jiguang.cn.jiguang.verifysdk.apibak;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    public abstract void onClicked(Context context, View view);
}
