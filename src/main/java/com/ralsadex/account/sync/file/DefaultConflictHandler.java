package com.ralsadex.account.sync.file;

import java.io.File;

/**
 * Keeps an existing destination that is already up to date: same size and not older than the
 * source. Any other destination is overwritten.
 */
class DefaultConflictHandler implements FileConflictHandler {

    @Override
    public boolean resolve(File source, File destination) {
        return destination.length() == source.length() && destination.lastModified() >= source.lastModified();
    }
}
