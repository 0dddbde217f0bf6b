package com.ralsadex.account.sync.file;

import java.io.File;

/**
 * Decides what to do when the destination of a file copy already exists.
 *
 */
public interface FileConflictHandler {

    /**
     * Resolves the conflict between source and destination
     * @param source the source file
     * @param destination the destination file
     * @return true if the existing destination is kept and the copy is skipped
     */
    public boolean resolve(File source, File destination);

}
