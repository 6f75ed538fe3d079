/*
 * Static factories that build java.nio.file exceptions and return them without throwing, plus
 * three empty methods that do nothing.
 */
package com.mobile.auth.file;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

// Factory methods for java.nio.file exceptions, plus empty placeholder methods.
public final /* synthetic */ class FileHelper$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void noOp() {
    }

    /**
     * Passes file, other and reason straight to the FileSystemException constructor; the caller
     * decides whether to throw the result.
     */
    public static /* synthetic */ FileSystemException newFileSystemException(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    public static /* synthetic */ FileSystemLoopException newFileSystemLoopException(String file) {
        return new FileSystemLoopException(file);
    }

    public static /* synthetic */ void noOpAlt() {
    }

    public static /* synthetic */ void noOpAltTwo() {
    }

    public static /* synthetic */ FileSystemException newFileSystemException(String file) {
        return new FileSystemException(file);
    }

    /**
     * Same argument order as the three-argument factory, but yields the NoSuchFileException
     * subtype, which a FileSystemException catch also matches.
     */
    public static /* synthetic */ NoSuchFileException newNoSuchFileException(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }
}
