package org.elroro.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging on java.util.logging. Debug lines are logged at FINE, so they are written only when
 * the logging configuration lets FINE through for "org.elroro".
 */
public class Log
{
  private static final Logger logger = Logger.getLogger("org.elroro");

  /**
   * Prints the line to standard output.
   */
  public static void console(String message)
  {
    System.out.println(message);
  }

  public static void debug(String message)
  {
    logger.fine(message);
  }

  public static void error(String message)
  {
    logger.severe(message);
  }

  public static void exception(String message, Throwable t)
  {
    logger.log(Level.SEVERE, message, t);
  }
}
