/*
 * Static factories stand in for direct file stream construction: each logs the call, opens the
 * stream, and passes it with its path, tagged "com.ogury", to CreativeInfoManager.a before the
 * caller receives a stream.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class OguryPresageFilesBridge {
    public static FileInputStream fileInputStreamCtor(String path) throws FileNotFoundException {
        Logger.d("OguryPresageFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/OguryPresageFilesBridge;->fileInputStreamCtor(Ljava/lang/String;)Ljava/io/FileInputStream;");
        Logger.d("SafeDKFiles", "fileInputStreamCtor started, path = " + path);
        // If the open fails, FileNotFoundException propagates here, so CreativeInfoManager.a never
        // sees failed paths.
        FileInputStream fileInputStream = new FileInputStream(path);
        CreativeInfoManager.a("com.ogury", fileInputStream, path);
        return fileInputStream;
    }

    public static FileOutputStream fileOutputStreamCtor(File file) throws FileNotFoundException {
        Logger.d("OguryPresageFiles|SafeDK: Partial-Files> Lcom/safedk/android/internal/partials/OguryPresageFilesBridge;->fileOutputStreamCtor(Ljava/io/File;)Ljava/io/FileOutputStream;");
        try {
            // The null check protects only this log line, and the catch keeps a logging failure
            // from stopping the open.
            Logger.d("SafeDKFiles", "fileOutputStreamCtor started, file = " + (file != null ? file.getPath() : "NA"));
        } catch (Throwable e) {
            Logger.d("SafeDKFiles", "fileOutputStreamCtor Exception : " + e.getMessage());
        }
        // A null file makes getPath throw NullPointerException before any stream opens; the caller
        // receives whatever CreativeInfoManager.a returns.
        return CreativeInfoManager.a("com.ogury",file.getPath(), new FileOutputStream(file));
    }
}
