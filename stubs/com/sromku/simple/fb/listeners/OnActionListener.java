// Stand-in for Simple Facebook 2.x (not served by any registry): the answers every request's
// listener takes besides its result.
package com.sromku.simple.fb.listeners;

public interface OnActionListener {
    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
