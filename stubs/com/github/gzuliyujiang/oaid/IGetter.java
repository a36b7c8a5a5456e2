// Stand-in for Android_CN_OAID, com.github.gzuliyujiang.oaid.IGetter (not served by any registry):
// receives the OAID or the reason there is none.
package com.github.gzuliyujiang.oaid;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
