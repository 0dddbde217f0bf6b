/*
 * Event that carries a file together with an integer position and length, set through the full
 * constructor or directly on the public fields.
 */
package com.ralsadex.account.sync.event;

import java.io.File;

public class FileEntry extends BaseEvent {

    public int position;
    public File file;
    public int length;

    public FileEntry() {

    }

    public FileEntry(int position, File file, int length) {
        this.position = position;
        this.file = file;
        this.length = length;
    }
}
