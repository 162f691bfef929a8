package com.hc.ultils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOperations {

    /** Writes data to file, replacing what it held; false when the file can't be written. */
    public boolean write(File file, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
