/*
 * Provides file system helpers: recursive directory copy and delete, single-file copy through
 * channels, reading files and raw resources into strings or bytes, writing a string to a file, and
 * renaming files to drop a suffix. copyDirectory and copyDirectoryContents call each other to walk
 * a tree, and copyFile does the work for each file. readFileBytes reports failures as
 * ClientException, while the string readers log the error and return null.
 */
package com.ixlalix.operations.utils;

import android.content.Context;
import android.content.res.Resources;

import com.ixlalix.operations.component2.LogDestination;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * Creates destDir first when it is missing. It then rejects, with IllegalArgumentException, a
     * source that does not exist or a source or destination that is a plain file. The overwrite
     * flag is passed down to every file copy.
     */
    public static void copyDirectory(File sourceDir, File destDir, boolean overwrite) throws IOException {

        if (sourceDir != null && !destDir.exists()) {
            destDir.mkdirs();
        }

        if (!sourceDir.exists()) {
            throw new IllegalArgumentException("sourceDir does not exist");
        }

        if (sourceDir.isFile() || destDir.isFile()) {
            throw new IllegalArgumentException("Either sourceDir or destDir is not a directory");
        }

        copyDirectoryContents(sourceDir, destDir, overwrite);
    }

    /**
     * Each subdirectory is created under destDir and recursed into through copyDirectory, which
     * checks it again. Each file goes to copyFile under the same name. When listFiles returns null
     * or an empty array, nothing is copied.
     */
    private static void copyDirectoryContents(File sourceDir, File destDir, boolean overwrite) throws IOException {

        File[] files = sourceDir.listFiles();

        if (files != null && files.length > 0) {
            for (File source : files) {

                if (source.isDirectory()) {

                    File dest = new File(destDir, source.getName());
                    if (!dest.exists())
                        dest.mkdir();

                    copyDirectory(source, dest, overwrite);
                } else {
                    File dest = new File(destDir, source.getName());
                    copyFile(source, dest, overwrite);
                }
            }
        }
    }

    /**
     * Copy a file using file channels.
     *
     * @param sourceFile the source file
     * @param destFile   the destination file
     */
    public static void copyFile(File sourceFile, File destFile, boolean overwrite) throws IOException {
        // A missing destination is first created empty. An existing destination is left as it is
        // unless overwrite is true; in that case the FileOutputStream below truncates it before
        // the transfer.
        if (!destFile.exists()) {
            destFile.createNewFile();
        } else {
            if (!overwrite) {
                return;
            }
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // A single transferTo call copies from offset 0 for the source's full size.
            source.transferTo(0, source.size(), destination);
        } finally {
            // Closing happens in finally, so the channels are closed even when the transfer
            // throws.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * Recursively delete file or directory
     *
     * @param file the file or directory to delete
     * @return true if all files are deleted
     * false if there were errors
     */
    public static boolean deleteRecursively(File file) {
        // listFiles returns null for a plain file, so a file skips the loop. Children are deleted
        // first because a directory can only be deleted once it is empty. The children's results
        // are ignored, so the return value reflects only the delete of the given file.
        File[] allContents = file.listFiles();

        if (allContents != null) {

            for (File f : allContents) {
                deleteRecursively(f);
            }
        }
        return file.delete();
    }

    /**
     * Appends a trailing File.separator to the given String if none exists.
     *
     * @param aString the String to with a possible trailing File.separator
     * @return the String with a trailing File.separator
     */
    public static String withTrailingSeparator(String aString) {
        // A null argument is returned unchanged. With "/" as the separator, "a/b" becomes "a/b/"
        // and "a/b/" stays as it is.
        if (aString != null && !aString.endsWith(File.separator)) {
            return aString += File.separator;
        }
        return aString;
    }

    /**
     * Every line is re-terminated with "\n" whatever the original line endings were, so a file
     * without a final newline gains one. On IOException the stack trace is printed and null is
     * returned.
     */
    public static String readFileToString(String filepath) {
        BufferedReader reader = null;
        try {
            StringBuilder content = new StringBuilder();
            reader = new BufferedReader(new FileReader(filepath));

            String line = null;
            while ((line = reader.readLine()) != null) {
                content.append(line + "\n");
            }
            return content.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println("Error closing the BufferedReader");
                }
            }
        }
        return null;
    }

    /**
     * This method loads a file from a given absolute path and returns it as a byte array
     *
     * @param filePath Absolute path to the file. The file must exist and be accessable.
     * @return the file content
     */
    public static byte[] readFileBytes(String filePath) throws ClientException {
        byte[] data = null;

        File file = new File(filePath);
        // isFile is false for directories and for missing paths, so both are rejected before any
        // stream is opened.
        if (!file.isFile()) {
            throw new ClientException(ClientExceptionCode.FileUtilsError, "Cannot read file from " + filePath + ".", LogTags.of("FileUtils"), null);
        }

        // The array is sized from the file length, cast to int and read before the stream is
        // opened. It is filled by one read call starting at offset 0.
        int size = (int) file.length();
        data = new byte[size];
        BufferedInputStream buf = null;
        try {
            buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(data, 0, size);
        } catch (FileNotFoundException e) {
            throw new ClientException(ClientExceptionCode.FileUtilsError, "Could not find file: " + filePath, LogTags.of("FileUtils"), null);
        } catch (IOException e) {
            throw new ClientException(ClientExceptionCode.FileUtilsError, "IOException reading file: " + filePath, LogTags.of("FileUtils"), null);
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    LogUtil.error(LogTags.of("FileUtils"), "Error closing the BufferedReader: " + e.getMessage(), e, LogDestination.CONSOLE_ONLY, FileUtils.class);
                }
            }
        }

        return data;
    }


    /**
     * Sizes the buffer from available() and decodes the bytes as UTF-8. Any failure, including a
     * missing resource id, is logged to the console only and returns null.
     */
    public static String readRawResource(Context context, int resourceId) {
        try {
            Resources resources = context.getResources();
            InputStream inputStream = resources.openRawResource(resourceId);
            try {
                byte[] b = new byte[inputStream.available()];
                inputStream.read(b);
                return new String(b, "UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            LogUtil.error(LogTags.of("FileUtils"), "readFileFromRawResources error: " + e.getMessage(), e, LogDestination.CONSOLE_ONLY, FileUtils.class);
            return null;
        }
    }

    /**
     * Walks the children first and then renames the given file itself when its absolute path ends
     * with the suffix. For example, with suffix ".tmp", "/d/a.txt.tmp" is renamed to "/d/a.txt".
     * Directories are searched but never renamed, and an empty suffix renames nothing.
     */
    public static void stripFileSuffix(File file, String suffix) throws IOException {
        File[] allContents = file.listFiles();

        if (allContents != null) {
            for (File f : allContents) {
                stripFileSuffix(f, suffix);
            }
        }
        if (file.isFile()) {
            if (!StringUtil.isEmpty(suffix)) {
                if (file.getAbsolutePath().endsWith(suffix)) {
                    String path = file.getAbsolutePath();
                    File newFile = new File(path.substring(0, path.length() - suffix.length()));
                    if (newFile.exists()) {
                        newFile.createNewFile();
                    }
                    String msg = "removeFileSuffixRecursive(file: " + file.getAbsolutePath() + ", newFile: " + newFile.getAbsolutePath() + ")";
                    file.renameTo(newFile);
                }
            }
        }
    }

    /**
     * An OutputStreamWriter built without a charset writes with the platform default. An
     * IOException leaves the method unchecked through sneakyThrow.
     */
    public static void writeStringToFile(String str, File file) {

        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file));
            out.write(str);
            out.close();
        } catch (IOException e) {
            // rethrown unchecked, the method declares no IOException
            throw sneakyThrow(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * The cast to T is erased at run time, so the original checked exception is thrown unchanged
     * while the compiler treats it as unchecked. The RuntimeException return type only lets
     * callers write "throw sneakyThrow(e)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
