/*
 * Generic callback with an int code and a typed payload, accepted by init.
 */
package cn.jiguang.cn.jiguang.verifysdk.apibak;

public interface RequestCallback<T> {
    public abstract void onResult(int i, T t);
}
