package com.ralsadex.account.sync.file;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Utility methods for manipulating files.
 */
public class FileUtils {

    /**
     * Used by copy whenever no handler is passed. Its resolve decides whether an existing target
     * is kept.
     */
    public static final FileConflictHandler defaultHandler = new DefaultConflictHandler();

    /**
     * Deletes a file or a directory. The folder is deleted recursively,
     * with all sub-folders and files underneath deleted.
     *
     * @param file the file or folder to delete
     */
    public static void delete(File file) {
        // Same as deleteTree with keepFolders false, so folders are removed as well.
        FileUtils.deleteTree(file, false);
    }

    /**
     * Deletes a file or a directory recursively.
     * Optionally keeps the folders and deletes only the files in them.
     *
     * @param file         the file or folder to delete
     * @param keepFolders  whether to keep the folders
     */
    public static void deleteTree(File file, boolean keepFolders) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error, and the folder is then left as it is.
            if (files == null) {
                return;
            }
            for (File child : files) {
                deleteTree(child, keepFolders);
            }
            // Folders are deleted only after their children, because File.delete fails on a
            // non-empty folder.
            if (!keepFolders) {
                file.delete();
            }
        }
    }


    /**
     * Copies a file or a folder. The folder is copied recursively,
     * thus all files in the folder and its sub-folder are copied.
     *
     * @param from the source file or folder to copy
     * @param to the destination file or folder
     * @return whether the copy is successful
     */
    public static boolean copy(File from, File to) {
        return copy(from, to, null);
    }

    /**
     * Copies a file or a folder. Before the actual copy, a {@link FileFilter}
     * is used to decide if the file about to copy is wanted.
     *
     * @param from the source file or folder to copy
     * @param to the destination file or folder
     * @param filter the filter applied
     * @return whether the copy is successful
     */
    public static boolean copy(File from, File to, FileFilter filter) {
        return copy(from, to, filter, defaultHandler);
    }

    /**
     * Copies a file or a folder. Before the actual copy, a {@link FileFilter}
     * is used to decide if the file about to copy is wanted.
     *
     * @param from the source file or folder to copy
     * @param to the destination file or folder
     * @param filter the filter applied
     * @param handler a {@link FileConflictHandler} deciding whether to
     *        proceed with the conflicting file
     * @return whether the copy is successful
     */
    public static boolean copy(File from, File to, FileFilter filter, FileConflictHandler handler) {
        // Null arguments or a missing source return false, and nothing is copied.
        if (from == null || to == null || !from.exists()) {
            return false;
        }

        boolean result;
        if (from.isFile()) {
            // copying a single file
            result = copyFile(from, to, filter, handler);
        } else {
            File[] files = from.listFiles();
            if (files != null) {
                result = true;
            } else {
                return false;
            }

            if (!to.exists()) {
                to.mkdirs();
            }

            for (File child : files) {
                // A file that the filter does not want is skipped, not counted as a failure.
                if (filter != null && child.isFile() && !filter.accept(child)) {
                    continue;
                }
                // The recursive call passes the same filter and handler on to nested files.
                if (!copy(child, new File(to, child.getName()), filter, handler)) {
                    // One failed child marks the whole copy as failed, but the remaining children
                    // are still copied.
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Copies the source file to the target. If the source file does not exists,
     * the copy will not proceed.
     * <p>
     * The target will be overwritten if it exists. To specify another policy,
     * please specify a {@link FileConflictHandler}.
     *
     * @param source the file to copy
     * @param target the target file
     * @param handler a {@link FileConflictHandler} for handling file conflicts
     * @return whether the copy is successful
     */
    private static boolean copyFile(File source, File target, FileFilter filter, FileConflictHandler handler) {
        // A file rejected by the filter returns false. A folder copy skips such files before
        // this call.
        if (source == null || target == null || (filter != null && !filter.accept(source))) {
            return false;
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            if (source != null && source.exists() && source.isFile()) {
                // If the handler returns true, the target is kept and the call counts as success.
                // Otherwise the target is deleted before copying.
                if (target.exists()) {
                    if (handler != null && handler.resolve(source, target)) {
                        // file handled, not copy
                        return true;
                    } else {
                        // overwrite the target
                        delete(target);
                    }
                }

                File parentFolder = target.getParentFile();
                // the parent folder may be a file or a directory
                if (parentFolder != null && parentFolder.isFile()) {
                    delete(parentFolder);
                }

                if (parentFolder != null && !parentFolder.exists() && !parentFolder.mkdirs()) {
                    return false;
                }

                inChannel = new FileInputStream(source).getChannel();
                outChannel = new FileOutputStream(target).getChannel();
                // Copies the source's full size starting at position 0 into a target that did not
                // exist before this copy.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
                // close both resources after the copy is complete
                return true;
            }
            return false;
        } catch (Throwable t) {
            t.printStackTrace();
            // On any failure the partially written target is deleted.
            delete(target);
            return false;
        } finally {
            // Errors while closing are ignored and do not change the result.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (Throwable t) {
            }
        }
    }
}
