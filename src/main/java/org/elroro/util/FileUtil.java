package org.elroro.util;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File and stream helpers.
 */
public class FileUtil
{
  /**
   * Closes the <code>closeable</code>; null is accepted and failures are logged.
   */
  public static void close(Closeable closeable)
  {
    if(closeable == null)return;

    try
    {
      closeable.close();
    }
    catch(IOException ioe){Log.exception("Unable to close", ioe);}
  }

  /**
   * Flushes the <code>flushable</code>; null is accepted and failures are logged.
   */
  public static void flush(Flushable flushable)
  {
    if(flushable == null)return;

    try
    {
      flushable.flush();
    }
    catch(IOException ioe){Log.exception("Unable to flush", ioe);}
  }

  /**
   * Deletes a file, or a folder with all in it. A missing file is fine.
   */
  public static void delete(File file)
  {
    File[] children = file.listFiles();
    for(File child : children != null ? children : new File[0])
      delete(child);

    file.delete();
  }

  /**
   * Makes a new empty folder under java.io.tmpdir.
   */
  public static File createTempDir()
    throws IOException
  {
    return Files.createTempDirectory("search").toFile();
  }

  public static void writeFile(File file, String text)
    throws IOException
  {
    Files.write(file.toPath(), text.getBytes());
  }
}
