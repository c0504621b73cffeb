/*
 * Keeps one process-wide storage directory, set by initSDCard, and offers helpers under it: saving
 * and loading a single object with Java serialization, copying a stream into a file, and making
 * sure a file and its parent folders exist. The name-based helpers build their paths from
 * cachePath, so initSDCard must be called before them.
 */
package com.norrozo.zgcszk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils {
    /**
     * Null until initSDCard runs; DownloadDocument also reads it to build save paths.
     */
    public static String cachePath;

    public static void initSDCard(Context context) {
        // Set only once, so later calls keep the first directory.
        if(TextUtils.isEmpty(cachePath)) {
            cachePath = context.getExternalFilesDir(null).getPath();
        }
        Log.d("FileUtils", cachePath);
    }

    public static void saveDataAsFile(Object data,String fileName) {
        File file = new File(cachePath+File.separator+fileName);
        try {
            // Failures are logged and swallowed, so the caller gets no sign that nothing was
            // written.
            if(!file.exists())
                file.createNewFile();

            // 保存该数据到磁盘,完成缓存操作
            try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
                // data and everything it references must be Serializable; otherwise a
                // NotSerializableException, which is an IOException, lands in the catch below.
                oos.writeObject(data);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("FileUtils",cachePath+fileName);
            e.printStackTrace();
        }
    }

    public static Object readDataFromFile(String fileName) {
        File file = new File(cachePath+File.separator+fileName);
        Log.d("readDataFromFile",file.getPath());
        if(!file.exists()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(file);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure, such as a corrupt file or a class that no longer matches the
            // stored form, deletes the file, so the next read returns null at once.
            if(file.exists()) {
                file.delete();
            }
        }
        return null;
    }

    /**
     * The caller's stream is closed once the copy finishes or fails, so it cannot be reused
     * afterwards. A failed read or write is thrown, and the file may then hold only a part.
     */
    public static void saveAsFile(InputStream inputStream, File file) throws IOException {
        OutputStream fos = null;
        try {
            makesureFileExist(file);
            Log.d("FileUtils", "file save to:" + file.getPath());
            fos = new FileOutputStream(file);
            byte[] buff = new byte[4096];
            int byteread = 0;
            // Copies in 4 KB chunks until read reports the end of the stream with -1.
            while ((byteread = inputStream.read(buff)) != -1) {
                fos.write(buff, 0, byteread);
            }
            fos.flush();
        } finally {
            inputStream.close();
            if (fos != null) {
                fos.close();
            }
        }
    }

    public static void makesureFileExist(File file) {
        if(file.exists()) {
            return ;
        }
        if(file.isDirectory()) {
            file.mkdirs();
        } else {
            // Creates any missing parent folders, then an empty file; a failure to create the file
            // is only logged.
            File parentFile = file.getParentFile();
            if(!parentFile.exists()) {
                parentFile.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }
}
