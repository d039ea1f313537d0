/*
 * Maps each key to a file in rootDir and moves its contents whole: getData and putData as byte
 * arrays, getInputStream and getOutputStream as Java object streams that the caller must close.
 * Writes create rootDir when needed; reads before any write find no file and return null.
 */
package com.beldevo.client.uxiang.localcache;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 使用内部存储的本地缓存: 每个key一个文件, 放在应用私有目录下的appPathForFs目录中.
 * Failures are logged and do not throw: a missing or unreadable entry reads as null, and a write
 * that fails is dropped.
 */
public class LocalCacheManagerFs implements LocalCacheManager {

    private static final String TAG = "LocalCacheManager";

    private final File rootDir;

    public LocalCacheManagerFs(Context context, String appPathForFs) {
        // getFilesDir is the app's private internal storage; the protected constructor lets a
        // subclass choose another root.
        this(new File(context.getFilesDir(), appPathForFs));
    }

    protected LocalCacheManagerFs(File rootDir) {
        this.rootDir = rootDir;
    }

    @Override
    public byte[] getData(String key) {
        File file = getTargetFile(key);
        // isFile is false both for a missing path and for a directory, so either reads as null
        // without opening anything.
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "read " + file + " failed", e);
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public void putData(String key, byte[] data) {
        File file = getTargetFile(key);
        FileOutputStream out = null;
        // Set only after write returns, so the finally block can tell a failed write from a good
        // one.
        boolean written = false;
        try {
            // mkdirs' result is ignored; if the directory is still missing, opening the file
            // throws FileNotFoundException and the write is dropped.
            rootDir.mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
            written = true;
        } catch (IOException e) {
            Log.e(TAG, "write " + file + " failed", e);
        } finally {
            close(out);
            if (!written) {
                // A partly written file would later read as a broken entry.
                file.delete();
            }
        }
    }

    @Override
    public File getTargetFile(String path) {
        return new File(rootDir, path);
    }

    @Override
    public ObjectInputStream getInputStream(String key) {
        File file = getTargetFile(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            // The ObjectInputStream constructor reads the stream header at once, so an empty or
            // non-object file fails here and yields null.
            return new ObjectInputStream(new FileInputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "read " + file + " failed", e);
            return null;
        }
    }

    @Override
    public ObjectOutputStream getOutputStream(String key) {
        File file = getTargetFile(key);
        try {
            rootDir.mkdirs();
            // The ObjectOutputStream constructor writes its header immediately, so the file is
            // replaced even if the caller writes nothing.
            return new ObjectOutputStream(new FileOutputStream(file));
        } catch (IOException e) {
            Log.e(TAG, "write " + file + " failed", e);
            return null;
        }
    }

    @Override
    public void clearLocalCache() {
        File[] files = rootDir.listFiles();
        // listFiles returns null when rootDir does not exist yet, as before the first write.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    @Override
    public void delete(String key) {
        getTargetFile(key).delete();
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
