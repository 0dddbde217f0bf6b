/*
 * When run, sets the owning task's writePending flag so the task later quits its contact-write
 * looper.
 */
package com.ralsadex.base.sync.contact;

class ContactDirtyRunnable implements Runnable {
    final ContactSyncTask task;

    ContactDirtyRunnable(ContactSyncTask task) {
        this.task = task;
    }

    public void run() {
        task.writePending = true;
    }
}
