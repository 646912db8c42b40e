package com.poc.justamap;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Reads, writes and deletes text files in the app's private files.
 */
public class Lib {

    /**
     * Returns the text of the file, or "ERROR" when it can't be read (for one, when there is none).
     */
    public static String loadFile(String name, Context context) {
        try (InputStream in = context.openFileInput(name)) {
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            return "ERROR";
        }
    }

    public static void saveFile(String name, String text, Context context) throws IOException {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void deleteFile(String name, Context context) {
        context.deleteFile(name);
    }
}
