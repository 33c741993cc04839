/*
 * Static file helpers that report failure through return values (false, "", null or -1) rather
 * than exceptions. Most path-based helpers treat an absolute path as a plain java.io file. A
 * relative name is resolved inside the app's private files directory through Context methods.
 * Besides reading and writing streams and files, the class computes MD5 hex digests, copies and
 * moves files, and points an install intent at an APK file.
 */
package tv.sybedor.mediaapp_launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtilities {

    public interface BytesLoadedListener
    {
        void OnBytesLoaded(int bytes);
    }

    // Функция записи данных из входящего потока в файл.
    public static boolean inputStreamToFile(Context context, InputStream is, String fileName, boolean append, MessageDigest md, BytesLoadedListener listener)
    {
        try {
            final int bufferSize = 1024 * 64;
            byte [] buffer = new byte[bufferSize];
            int totalRead = 0;
            FileOutputStream stream;
            File file = new File(fileName);
            if (file.isAbsolute())
                stream = new FileOutputStream(file, append);
            else
            {
                // World-readable mode is used only up to API 23; later versions get private mode
                // 0. MODE_APPEND is OR-ed in so an existing file is extended instead of replaced.
                int mode = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) ? Context.MODE_WORLD_READABLE : 0;
                if (append)
                    mode = mode | Context.MODE_APPEND;
                stream = context.openFileOutput(fileName, mode);
            }

            while(true) {
                int read = is.read(buffer);
                if (read == -1)
                    break;
                totalRead += read;
                if (md != null)
                {
                    md.update(buffer, 0, read);
                }
                if (listener != null)
                    listener.OnBytesLoaded(totalRead);
                stream.write(buffer, 0, read);
                // Flushing after every chunk puts the bytes in the file before the next read.
                stream.flush();
            }
            stream.close();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    // Считывание данных из входящего потока и возврат в виде строки.
    public static String inputStreamToString(InputStream is) {
        try {
            byte [] buffer = new byte[1024];
            // The result array is rebuilt at each read: the old bytes and the new chunk are copied
            // into an array exactly their combined length.
            byte[] result = new byte[0];
            while(true) {
                int read = is.read(buffer);
                if (read == -1)
                    break;
                byte[] newBuffer = new byte[result.length + read];
                System.arraycopy(result, 0, newBuffer, 0, result.length);
                System.arraycopy(buffer, 0, newBuffer, result.length, read);
                result = newBuffer;
            }
            // Bytes are decoded with the platform default charset. Any read error makes the method
            // return "", the same value as an empty stream.
            return new String(result);
        }
        catch (Exception e) {
            return "";
        }
    }

    // Считывание данных из входящего потока и возврат в виде масиива байт.
    public static byte[] inputStreamToBytes(InputStream is) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        final int bufferSize = 1024 * 64;
        byte [] buffer = new byte[bufferSize];

        try {
            while(true) {
                int read = is.read(buffer);
                if (read == -1)
                    break;
                bos.write(buffer, 0, read);
            }
        }
        catch (Exception e) {
            // Null signals a read error, while an empty stream gives an empty array.
            return null;
        }

        return bos.toByteArray();
    }

    // Создание (если необходимо) файла с именем path и запись в него data. Права на файл выставляются как READABLE для всех (до Android 7).
    static public boolean saveFile(Context context, String path, String data)
    {
        try {
            FileOutputStream stream;
            File file = new File(path);
            if (file.isAbsolute())
                stream = new FileOutputStream(file);
            else
                stream = context.openFileOutput(path, (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) ? Context.MODE_WORLD_READABLE : 0);
            // The text is encoded with the platform default charset.
            byte[] bytes = data.getBytes();
            stream.write(bytes, 0, bytes.length);
            stream.close();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    // Считывание данных из файла в виде строки.
    static public String loadFile(Context context, String path) {
        try {
            FileInputStream is;
            File file = new File(path);
            if (file.isAbsolute())
                is = new FileInputStream(file);
            else
                is = context.openFileInput(path);
            byte [] buffer = new byte[1024];
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            while(true) {
                int read = is.read(buffer);
                if (read == -1)
                    break;
                result.write(buffer, 0, read);
            }
            is.close();
            // Decodes with the platform default charset. A missing file also returns "".
            return result.toString();
        }
        catch (Exception e) {
            return "";
        }
    }

    // Проверка файла на наличие.
    public static boolean fileExists(Context context, String path)
    {
        File file = new File(path);
        if (!file.isAbsolute())
            file = context.getFileStreamPath(path);
        return file.exists();
    }

    // Получение размера файла.
    public static int fileSize(Context context, String path)
    {
        File file = new File(path);
        if (!file.isAbsolute())
            file = context.getFileStreamPath(path);
        // Returns -1 for a missing file so callers can tell it apart from an empty file of size 0.
        if (file.exists())
            return (int)file.length();
        else
            return -1;
    }

    // Удаление файла.
    public static void deleteFile(Context context, String path) {
        File file = new File(path);
        if (file.isAbsolute()) {
            try {
                // The boolean result of delete is ignored, so the caller cannot tell whether
                // anything was removed.
                file.delete();
            }
            catch (Exception e) {
            }
        }
        else
            context.deleteFile(path);
    }

    // Расчёт контрольной суммы MD5 файла и возврат в виде строки.
    public static String calculateMd5Hex(Context context, String path) {
        // Reads in 16 KiB chunks, then formats each digest byte as two lowercase hex digits, so
        // MD5's 16 bytes give a 32-character string. "" is returned on any error, including a
        // missing file.
        try {
            MessageDigest md;
            md = MessageDigest.getInstance("MD5");

            InputStream is;
            File file = new File(path);
            if (file.isAbsolute())
                is = new FileInputStream(file);
            else
                is = context.openFileInput(path);
            byte[] buffer = new byte[16384];
            int readBytes;
            while ((readBytes = is.read(buffer, 0, buffer.length)) != -1) {
                md.update(buffer, 0, readBytes);
            }
            is.close();

            byte[] mdbytes = md.digest();

            StringBuilder md5 = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                md5.append(String.format("%02x", mdbyte));
            }
            return md5.toString();
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns false for null or a non-existent file; otherwise it returns the result of
     * File.delete.
     */
    public static boolean delete(File file){
        if(file == null || !file.exists())
            return false;

        return file.delete();
    }

    /**
     * The target is created or overwritten. The nested finally blocks close both streams even if a
     * read or write throws. Null arguments and IOExceptions give false.
     */
    public static boolean copy(File from, File to){
        if(from == null || to == null) return false;

        try {
            InputStream is = new FileInputStream(from);
            try {
                OutputStream os = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int length;

                    while ((length = is.read(buffer)) > 0) {
                        os.write(buffer, 0, length);
                    }
                }
                finally {
                    os.close();
                }
            }
            finally {
                is.close();
            }
        }
        catch (IOException e) {
            return false;
        }

        return true;
    }

    public static boolean move(File from, File to){
        // The source is deleted only after a successful copy. If that delete fails, the result is
        // false even though the copy exists.
        return copy(from, to)? delete(from) : false;
    }

    /**
     * Sets the intent's data to the APK file with the package-archive MIME type and logs the URI.
     */
    public static void setFileUri(Context context, Intent intent, File file) {
        Uri apkUri;
        // From API 24 a content URI from FileProvider is used instead of a file URI. Read/write
        // access is granted to two package-installer packages and also carried by the intent
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared for the app, and the file must lie
            // under its configured paths, or getUriForFile throws.
            apkUri = FileProvider.getUriForFile(context, "tv.sybedor.ttktv_launcher.fileprovider", file);
            context.grantUriPermission("com.android.packageinstaller", apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.grantUriPermission("com.google.android.packageinstaller", apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        else
        {
            // Below API 24 a plain file URI is passed directly and no permission grants are made.
            apkUri = Uri.fromFile(file);
        }

        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        ScreenLog.message("Updater", "apk file uri: " + apkUri.toString());
    }
}
