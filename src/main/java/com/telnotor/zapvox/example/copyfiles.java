/*
 * Copies a file into a type-specific media folder, creating that folder first. The copy keeps the
 * destination's extension and gets a random UUID appended to its base name; profile pictures (type
 * 6) are instead named after the phone number. The method returns the UUID-based name, not the
 * full path.
 */
package com.telnotor.zapvox.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class copyfiles {
    /**
     * Types 2, 3, 5 and 6 map to the images, videos, audio and profiles folders. For any other
     * type, dstname stays the bare name of dst and no folder is created.
     */
    public String copy(File src, File dst, int type, String myphn) throws IOException {
        if (type == 2) {
            File myDir = new File("/sdcard/ZapVox/Images");
            myDir.mkdirs();
        } else if (type == 3) {
            File myDir = new File("/sdcard/ZapVox/Videos");
            myDir.mkdirs();
        } else if (type == 5) {
            File myDir = new File("/sdcard/ZapVox/Audio");
            myDir.mkdirs();
        } else if (type == 6) {
            File myDir = new File("/sdcard/ZapVox/Profiles");
            myDir.mkdirs();
        }
        String uuid = UUID.randomUUID().toString();
        String dstname = dst.getName();
        // The destination name must contain a dot: with none, lastIndexOf returns -1 and
        // substring(0, -1) throws. Example: "photo.jpg" becomes "photo" + uuid + ".jpg".
        int tempointer = dstname.lastIndexOf(".");
        String namewithout = dstname.substring(0, tempointer);
        String ext = dstname.substring(tempointer + 1, dstname.length());
        namewithout = namewithout + uuid;
        String dstnametemp = namewithout + "." + ext;
        if (type == 2) {
            dstname = "/sdcard/ZapVox/Images/" + dstnametemp;
        } else if (type == 3) {
            dstname = "/sdcard/ZapVox/Videos/" + dstnametemp;
        } else if (type == 5) {
            dstname = "/sdcard/ZapVox/Audio/" + dstnametemp;
        } else if (type == 6) {
            // The profile copy is written as myphn plus the extension, yet the method still
            // returns the UUID-based name.
            dstname = "/sdcard/ZapVox/Profiles/" + myphn + "." + ext;
        }
        // Try-with-resources closes both streams even when the copy fails; data moves in 1 KB
        // chunks until read returns no more bytes.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dstname)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        return dstnametemp;
    }
}
