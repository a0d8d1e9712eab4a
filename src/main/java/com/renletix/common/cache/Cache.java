/*
 * Stores cached bitmaps and byte files in one directory on external storage, and wraps the private
 * preferences of the current ActivityBase. All members are static and share DIR and isEnable. DIR
 * is set only by the private constructor, so getInitInstance must run before any file method. An
 * I/O failure in open, clearCache, addBitmap or addFile clears isEnable, after which the guarded
 * methods return early for the rest of the process. readStringFromFilePath, writeToFile,
 * deleteFile and isFileExsist take full paths; the other file methods resolve names against DIR.
 */
package com.renletix.common.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renletix.app.App;
import com.renletix.common.log.Logger;
import com.renletix.doctorportal.ActivityBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class represent a disk cache.
 */
public class Cache {
    /**
     * Created lazily by getInitInstance; getInstance returns null until then.
     */
    static Cache instance = null;
    /**
     * Starts true and is only ever set to false in this class, so one failure disables the guarded
     * methods until the process restarts.
     */
    static boolean isEnable = true;
    /**
     * Null until the constructor runs. Methods that use it before then hit a NullPointerException;
     * their catch blocks turn it into -1, null or false, and in open it disables the cache.
     */
    public static File DIR;

    private Cache() {
        // Builds <external storage>/.renletix/docportal; nothing checks whether external storage
        // is mounted.
        DIR = new File(String.format("%s%s%s%s%s",
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                File.separator, ".renletix", File.separator, "docportal"));

        // A false result from mkdirs is not treated as a failure; only an exception clears
        // isEnable.
        open();
    }

    public static Cache getInitInstance() {
        if (instance == null)
            instance = new Cache();
        return instance;
    }

    public static Cache getInstance() {
        return instance;
    }

    public static void open() {
        try {
            if (!DIR.exists())
                DIR.mkdirs();
        } catch (Exception e) {
            isEnable = false;
            e.printStackTrace();
        }
    }

    public static void close() {
    }

    /**
     * Counts every entry in DIR, directories included, and ignores isEnable. A missing DIR makes
     * listFiles return null, and the resulting exception yields -1.
     */
    public static int getItemCount() {
        try {
            File[] resources = DIR.listFiles();

            return resources.length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Deletes top-level entries whose name starts with tmp in any case, so TMP_a.png and tmp1 both
     * go. A non-empty directory with such a name survives because File.delete fails on it.
     */
    public static void clearTempFiles() {
        if (!isEnable) return;

        try {
            File[] list = DIR.listFiles();

            for (int i = 0; i < list.length; i++) {
                if (list[i].getName().toLowerCase().startsWith("tmp")) {
                    list[i].delete();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every top-level entry, but not recursively, so subdirectories that hold files
     * remain. deleteDirectory and clearCache do a full wipe.
     */
    public static void clear() {
        if (!isEnable) return;

        try {
            File[] list = DIR.listFiles();

            for (int i = 0; i < list.length; i++) {
                list[i].delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the name under DIR, so a name such as icons/a.png reads DIR/icons/a.png. Returns
     * null when disabled, for a null or empty name, for a missing file, or when BitmapFactory
     * cannot decode the file.
     */
    public static Bitmap getBitmap(String p_name) {
        if (!isEnable) return null;
        if (p_name == null) return null;
        if (p_name.equals("")) return null;
        try {
            StringBuilder b = new StringBuilder(DIR.toString());
            b.append(File.separator);
            b.append(p_name);

            File f = new File(b.toString());

            if (!f.exists()) {
                return null;
            }
            return BitmapFactory.decodeFile(b.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Takes a full path and ignores isEnable. The buffer is sized from available() and filled by
     * one read, then decoded with the platform default charset; a missing file or any failure
     * gives an empty string.
     */
    public static String readStringFromFilePath(StringBuilder filePath) {
        String data = "";
        String fullFilePath = filePath.toString();
        try {

            if (isFileExsist(fullFilePath)) {
                FileInputStream f = new FileInputStream(fullFilePath);
                byte[] baf = new byte[f.available()];
                f.read(baf);
                data = new String(baf);
                f.close();
            }
        } catch (Exception e) {
            data = "";
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Takes a full path. Appending to an existing file puts a CRLF before the new text, so
     * appending b to a file holding a gives a\r\nb. A new file or an overwrite gets the text as
     * is. Returns false only on IOException.
     */
    public static boolean writeToFile(String filePath, boolean append, String streamStr) {
        boolean isFileExsist = false;

        File file = new File(filePath);

        if (file.exists()) {
            isFileExsist = true;
            if (!append) {
                file.delete();
            }
        }

        try {
            FileOutputStream f = new FileOutputStream(filePath, append);

            streamStr = (isFileExsist && append) ? "\r\n" + streamStr : streamStr;

            f.write(streamStr.getBytes());
            f.flush();
            f.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();

        }

        return false;
    }

    /**
     * Returns true when the file is gone afterwards, including when it never existed. Returns
     * false when delete fails or throws.
     */
    public static boolean deleteFile(String filePath) {
        boolean isFileDeleted = false;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                isFileDeleted = file.delete();
            } else {
                isFileDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isFileDeleted;
    }

    /**
     * Deletes children depth first and then path itself, ignoring the results of the recursive
     * calls. With deletePersistFiles false, a direct child file whose name contains PERSIST_
     * anywhere is kept and the method returns true. A PERSIST_ file inside a subdirectory keeps
     * that subdirectory, so the final path.delete fails and the result is false.
     */
    public static boolean deleteDirectory(File path, boolean deletePersistFiles) {
        // Set when a PERSIST_ file was kept, so the directory itself must stay
        boolean keptPersistFiles = false;
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles gives null when path is a plain file or cannot be listed; returning true
            // here leaves that path in place.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i], deletePersistFiles);
                } else {
                    if (!deletePersistFiles && files[i].getName().contains("PERSIST_")) {
                        keptPersistFiles = true;
                        continue;
                    } else {
                        files[i].delete();
                    }
                }
            }
        }
        if (keptPersistFiles) {
            return true;
        } else {
            // A path that never existed also lands here, and File.delete then returns false.
            return (path.delete());
        }
    }

    /**
     * Keeps PERSIST_ files.
     */
    public static boolean clearCache() {
        return clearCache(false);
    }

    /**
     * Clears all cached data from disk and resets the app opened counter.
     *
     * @param deletePersistFiles whether PERSIST_ files are deleted too
     * @return True on success, False when fail.
     */
    public static boolean clearCache(boolean deletePersistFiles) {
        if (!isEnable) return false;

        long currentTime = System.currentTimeMillis();
        boolean bRes = false;
        try {
            StringBuilder sb = new StringBuilder(DIR.toString());
            sb.append(File.separator);
            File cacheDir = new File(sb.toString());

            // DIR with a trailing separator names the same directory. It is wiped and then
            // recreated; mkdirs is skipped when kept PERSIST_ files left it standing.
            if (cacheDir.exists()) {
                deleteDirectory(cacheDir, deletePersistFiles);
            }

            // Success does not depend on deleteDirectory's result, so a partial delete still
            // reports true.
            bRes = true;

            cacheDir = new File(sb.toString());

            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

        } catch (Exception e) {
            isEnable = false;
            e.printStackTrace();
            bRes = false;
        }
        // Runs after the try, so the counter resets even when clearing threw, but not after the
        // early isEnable return. It needs ActivityBase.getInstance() to be non-null.
        ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE).edit().putInt("AppOpenedCounter", 0).commit();
        App._openAppCounter = 0;

        return bRes;
    }

    /**
     * Overwrites any file of that name under DIR. Android ignores the quality argument for PNG,
     * which is lossless. Any exception, such as a missing directory, disables the cache.
     */
    public static boolean addBitmap(Bitmap p_image, String p_name) {
        if (!isEnable) return false;
        try {
            StringBuilder b = new StringBuilder(DIR.toString());
            b.append(File.separator).append(p_name);

            FileOutputStream imageOutputStream = new FileOutputStream(b
                    .toString(), false);

            p_image.compress(Bitmap.CompressFormat.PNG, 75,
                    imageOutputStream);

            imageOutputStream.flush();
            imageOutputStream.close();
            return true;
        } catch (Exception e) {
            isEnable = false;
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the whole array, replacing any existing file; a failure disables the cache just as in
     * addBitmap.
     */
    public static boolean addFile(byte[] p_file, String p_name) {
        if (!isEnable) return false;
        try {
            StringBuilder b = new StringBuilder(DIR.toString());
            b.append(File.separator).append(p_name);

            FileOutputStream fileoutput = new FileOutputStream(b.toString(),
                    false);

            fileoutput.write(p_file);

            fileoutput.flush();
            fileoutput.close();
            return true;
        } catch (Exception e) {
            isEnable = false;
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns null when disabled, for a null or empty name, for a missing file, or on any read
     * error.
     */
    public static byte[] getFile(String p_name) {
        if (!isEnable) return null;
        if (p_name == null) return null;
        if (p_name.equals("")) return null;
        try {
            StringBuilder b = new StringBuilder(DIR.toString());
            b.append(File.separator);
            b.append(p_name);

            File f = new File(b.toString());

            if (!f.exists()) {
                return null;
            }

            FileInputStream ins = new FileInputStream(b.toString());
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Reads in 512-byte chunks until -1, so files of any length are loaded; the input
                // stream is closed once reading ends.
                byte[] buf = new byte[512];
                int readBytes;
                readBytes = ins.read(buf, 0, buf.length);
                while (readBytes != -1) {
                    bos.write(buf, 0, readBytes);
                    readBytes = ins.read(buf, 0, buf.length);
                }
                return bos.toByteArray();
            } finally {
                ins.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Takes a full path, not a name under DIR, and ignores isEnable.
     */
    public static boolean isFileExsist(String file) {
        File f = new File(file);

        return f.exists();
    }

    /**
     * Uses the activity-level preferences of the current ActivityBase, so every helper below needs
     * that instance and shares one store. commit writes synchronously.
     */
    public static void writeStringToPrivatePreferences(String key, String value) {
        SharedPreferences preference = ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();

        editor.putString(key, value).commit();
    }

    /**
     * Reports true when the key was absent, so false means only that commit failed.
     */
    public static boolean RemoveFromPrivatePreferences(String key) {
        SharedPreferences preference = ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE);

        boolean isFound = preference.contains(key);
        boolean isRemoved = false;
        if (isFound) {
            isRemoved = preference.edit().remove(key).commit();

            Logger.log("RemoveFromPrivatePreferences==>(" + key + ") => was found and removed successfully? ==> " + isRemoved);
        } else {
            isRemoved = true;
            Logger.log("RemoveFromPrivatePreferences==>(" + key + ") => was not found! ");

        }

        return isRemoved;
    }

    public static String getStringFromPrivatePreferences(String key) {
        return getStringFromPrivatePreferences(key, "");
    }

    /**
     * Returns the given default for a missing key. getString throws ClassCastException if the key
     * holds a non-string value.
     */
    public static String getStringFromPrivatePreferences(String key, String defaultChangedValue) {
        String res = defaultChangedValue;
        SharedPreferences preference = ActivityBase.getInstance().getPreferences(Context.MODE_PRIVATE);

        boolean isFound = preference.contains(key);
        if (isFound) {
            res = preference.getString(key, defaultChangedValue);
            Logger.log("getStringFromPrivatePreferences==>(" + key + ") = " + res);
        } else {
            Logger.log("getStringFromPrivatePreferences==>(" + key + ") => was not found! ");
        }

        return res;
    }

}
