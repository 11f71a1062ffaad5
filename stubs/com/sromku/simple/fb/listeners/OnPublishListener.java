// Stand-in for Simple Facebook 2.x (not served by any registry): the answer to a post: the new post's id.
package com.sromku.simple.fb.listeners;

public interface OnPublishListener extends OnActionListener {
    void onComplete(String postId);
}
