package org.elroro.search;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import org.elroro.util.FileUtil;
import org.elroro.util.Log;
import org.elroro.util.StringUtil;

/**
 * Handler to work with robots.txt.
 * This should be used by anything that is going
 * to be dealing with robots.txt, and wants to avoid
 * spidering it.
 * This is intended to be used by a crawler/spider/reindexer.
 * 
 */
public class RobotsTxtHandler
{
	/**
	 * User agent name of the CHI robot.
	 */
	public static final String CHI_ROBOT = "CHISearch";

	
  private File file;
  private long lastLoad;
  private String[] entries;


  /**
   * Constructor.
   */
  public RobotsTxtHandler(File file)
  {
    this.file = file;
  }

  
  /**
   * Checks if the <code>url</code> shouldnt be spidered.
   *
   * @return <code>true</code> if url shouldnt be spidered
   */
  public boolean isRobotsExcluded(String url)
  {
    // With no file, nothing is excluded and no load is attempted.
    if(StringUtil.isEmpty(url) || !file.exists()) return false;
    reloadIfNecessary();
    
    // Substring match anywhere in the url: entry "/noindex/" also excludes "/x/noindex/a.jsp".
    for(String entry : entries)
      if(url.contains(entry)) return true;

    return false;
  }

  
  /**
   * Reloads the robots.txt file if the file as changed
   * since the last load. If the user-agent param matches,
   * the statements following it get used as well.
   * 
   * Entires are done as the value that a disallow statement has
   * with the premise that any url containing that string should
   * be excluded.
   */
  private void reloadIfNecessary()
  {
    // Reloads only when the file's modification time differs from the last load, so an edit that
    // leaves the timestamp unchanged is not seen.
    if(entries != null  && file.lastModified() == lastLoad)return;

    Log.debug("RobotsTxtHandler.reloadIfNecessary() : reload");
    Vector<String> load = new Vector<String>();
    BufferedReader in   = null;

    try
    {
      in = new BufferedReader(new FileReader(file));
      boolean add = false;
      String next;

      while((next = in.readLine()) != null)
      {
      	// Only lines with exactly one ':' count; blank lines and values holding a ':' are skipped.
      	String[] split = next.split(":");
      	if(split.length != 2)continue;

      	split[1] = split[1].trim();

        // The flag holds until the next User-agent line. Only a non-empty Disallow in a matching
        // group is stored as a pattern; an empty one allows everything.
        if(split[0].contains("User-agent"))add = matchesAgent(split[1]);
        else if(add && split[0].contains("Disallow") && !StringUtil.isEmpty(split[1]))load.add(split[1]);
      }
    }
    catch(Exception e){Log.exception("Unable to load robots.txt", e);}
    finally
    {
      FileUtil.close(in);
      // Runs in finally, so after a read error the partial list and the timestamp are still kept,
      // and no retry happens until the file changes.
      entries  = load.toArray(new String[0]);
      lastLoad = file.lastModified();
    }
    
    for(String pattern : entries)
    	Log.debug("RobotsTxtHandler.reloadIfNecessary() : " +
    		"next pattern [" + pattern + "]");
  }
  
  
  /**
   * Checks if <code>key</code> is supposed to be indexed
   * by the current CHI Robots.
   * 
   * @param key the user agent key
   * @return  <code>true</code> if the key matches
   */
  private boolean matchesAgent(String key)
  {
  	// Exact, case-sensitive match on "*" or CHI_ROBOT only.
  	if(!"*".equals(key) && !CHI_ROBOT.equals(key))return false;
    return true;
  }
}
