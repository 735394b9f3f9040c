/*
 * The class holds only a constructor, which takes a Context and does nothing with it.
 */
package com.norrorix.ly.store.utils.thread.user;

import android.content.Context;

public class UpdateChapterThread {
    public UpdateChapterThread(Context context) {
    }
}
