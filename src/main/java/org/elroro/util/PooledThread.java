package org.elroro.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A job run by a shared pool of daemon threads.
 */
public abstract class PooledThread implements Runnable
{
  private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory()
  {
    public Thread newThread(Runnable r)
    {
      Thread thread = new Thread(r);
      thread.setDaemon(true);
      return thread;
    }
  });

  /**
   * Hands this job to the pool and returns at once; it never runs in the calling thread.
   */
  public void queue()
  {
    pool.execute(this);
  }
}
