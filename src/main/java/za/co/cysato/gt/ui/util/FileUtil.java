package za.co.cysato.gt.ui.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the files that DownloadUtil saved.
 */
public class FileUtil {

    /**
     * The text of the file at path, or of the app's private file fileName when DownloadUtil saved
     * it there (no external storage); null when neither can be read.
     */
    public static String readFile(Context ctx, String path, String fileName) {
        // The path wins when it exists; otherwise the private file is tried, and if that is
        // missing it throws FileNotFoundException, an IOException.
        try (InputStream in = new File(path).exists() ? new FileInputStream(path) : ctx.openFileInput(fileName)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Null stands for both a missing file and a failed read; callers cannot tell them
            // apart.
            return null;
        }
    }
}
