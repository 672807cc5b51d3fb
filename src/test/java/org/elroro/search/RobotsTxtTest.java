/*
 * Checks RobotsTxtHandler against a temporary robots.txt whose wildcard group disallows /noindex/;
 * the handler rereads the file whenever its modification time differs from the last load.
 */
package org.elroro.search;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

import org.elroro.util.FileUtil;

/**
 * Tests for the excluding options via robots.txt
 * 
 */
public class RobotsTxtTest extends TestCase
{
	private RobotsTxtHandler handler;
	private File file;
	
	
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		
		file = File.createTempFile("robots", "txt");
		FileWriter writer = new FileWriter(file);
		writer.write("User-agent: *\n");
		// A blank line has no colon, so it is skipped and the wildcard group continues.
		writer.write("\n");
		writer.write("Disallow: /noindex/\n");
		FileUtil.close(writer);
	
		handler = new RobotsTxtHandler(file);
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
		
		if(file.exists())file.delete();
	}

	public void testNoindex()
	{
		assertTrue(handler.isRobotsExcluded("/noindex/test.jsp"));
		assertFalse(handler.isRobotsExcluded("/regular/test.jsp"));
	}

	public void testDisallowOnly() throws Exception
	{
		// This handler has not loaded yet, so its first check reads this text; Allow and
		// Crawl-delay lines are ignored and the empty Disallow is not stored.
		FileWriter writer = new FileWriter(file);
		writer.write("User-agent: *\nAllow: /open/\nCrawl-delay: 10\nDisallow: \nDisallow: /noindex/\n");
		FileUtil.close(writer);

		assertTrue(handler.isRobotsExcluded("/noindex/test.jsp"));
		assertFalse(handler.isRobotsExcluded("/open/test.jsp"));
		assertFalse(handler.isRobotsExcluded("/page10.jsp"));
	}

	public void testAddCurrentRobotOnly()
	{
		assertTrue(handler.isRobotsExcluded("/noindex/test.jsp"));
		assertFalse(handler.isRobotsExcluded("/badchirobot/test.jsp"));
		
		FileWriter writer = null;
		
		try
		{
			// The pause gives the appended file a new modification time, without which the cached
			// patterns would be kept.
			Thread.sleep(1*1000);
			writer = new FileWriter(file, true);
			writer.write("User-agent: " + RobotsTxtHandler.CHI_ROBOT + "\n");
			writer.write("Disallow: /badchirobot/\n");
		}
		catch(Exception e){fail(e.getMessage());}
		finally
		{
			FileUtil.flush(writer);
			FileUtil.close(writer);
		}
		
		assertTrue(handler.isRobotsExcluded("/noindex/test.jsp"));
		assertTrue(handler.isRobotsExcluded("/badchirobot/test.jsp"));
	}
}
