/*
 * Copies one file's bytes to a target path through NIO channels. Both public variants delegate to
 * copyFile unchanged, so the second argument is always opened as the file to write.
 */
package com.belvelio.sasa.main.business.google.client.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileCopier {

    public static File copyFileTo(final String source, final String destination) {
        return copyFile(source, destination);
    }

    public static File copyFileInto(final String source, final String directory) {
        return copyFile(source, directory);
    }

    public static File copyFile(final String source, final String target) {
        try {
            File to = new File(target);
            File from = new File(source);
            // A missing source skips copying yet still returns the target File, which may not
            // exist.
            if (from.exists()) {
                try (FileChannel src = new FileInputStream(from).getChannel();
                     FileChannel dst = new FileOutputStream(to).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
            }
            return to;
        } catch (final Exception ex) {
            // Any failure, such as an unopenable target, is printed and yields null.
            ex.printStackTrace();
        }
        return null;
    }
}
