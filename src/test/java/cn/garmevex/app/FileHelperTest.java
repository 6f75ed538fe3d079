/*
 * Checks the exception factories. The two-path form puts both paths and the reason into the
 * message, a null second path stays null, and the one-path forms keep the path as the file and as
 * the message.
 */
package cn.garmevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mobile.auth.file.FileHelper$$ExternalSyntheticApiModelOutline0;

import java.nio.file.FileSystemException;
import java.nio.file.NoSuchFileException;

import org.junit.Test;

public class FileHelperTest {

  @Test
  public void factoriesCarryPathsAndReason() {
    FileSystemException e =
        FileHelper$$ExternalSyntheticApiModelOutline0.newFileSystemException("/a", "/b", "busy");
    // FileSystemException.getMessage builds "file -> other: reason" from the three values.
    assertEquals("/a -> /b: busy", e.getMessage());
    NoSuchFileException n =
        FileHelper$$ExternalSyntheticApiModelOutline0.newNoSuchFileException("/a", null, "gone");
    assertEquals("/a", n.getFile());
    assertNull(n.getOtherFile());
    assertEquals("gone", n.getReason());
    assertEquals("/c", FileHelper$$ExternalSyntheticApiModelOutline0.newFileSystemLoopException("/c").getFile());
    assertEquals("/d", FileHelper$$ExternalSyntheticApiModelOutline0.newFileSystemException("/d").getMessage());
  }
}
