// Stand-in for the maker's channel library interface com.zk.chameleon.interfaces.UnionCallBack
// (not served by any registry): the result of a channel call.
package com.zk.chameleon.interfaces;

public interface UnionCallBack<T> {
    void onSuccess(T t);

    void onFailure(String msg);
}
