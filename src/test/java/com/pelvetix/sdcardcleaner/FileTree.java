package com.pelvetix.sdcardcleaner;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A temporary folder that writes files of given sizes at paths below it.
 */
public class FileTree extends TemporaryFolder {

    public File write(String path, int size) throws IOException {
        File file = new File(getRoot(), path);
        // Creates any missing parent folders, so a path such as "a/b/notes.txt" can be written in
        // one call.
        file.getParentFile().mkdirs();
        // The content is all zero bytes; only the length matters to the tests.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }
}
