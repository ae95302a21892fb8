package com.solnevia.android.live.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the caches and the business log. Text is written as UTF-8.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. False when it could not be deleted,
     * also when it does not exist.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        return file.delete();
    }

    /**
     * Total length of all files under the folder; a plain file gives its own length.
     */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Writes content at the end of the file when append is true, else replaces the file.
     */
    public static boolean appendToFile(String path, String content, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(writer);
        }
    }

    public static boolean writeFile(String path, String content) {
        return appendToFile(path, content, false);
    }

    /**
     * The whole file as text; what was read before an error is returned as it is.
     */
    public static StringBuilder readFile(String path, String charsetName) {
        StringBuilder sb = new StringBuilder();
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(path), charsetName);
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }
        return sb;
    }

    /**
     * Unpacks the zip archive into destDir; entries that would land outside it are skipped.
     */
    public static void unzip(File zipFile, File destDir) {
        ZipInputStream zis = null;
        try {
            String destPath = destDir.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipFile));
            byte[] buffer = new byte[4096];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int read;
                    while ((read = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    os.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(zis);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
