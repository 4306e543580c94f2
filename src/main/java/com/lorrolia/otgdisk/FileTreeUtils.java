/*
 * Resolves slash-separated paths against an ISO directory tree. findEntry opens every segment but
 * the last as a directory and looks the last one up as any entry, while resolveDirectory opens
 * every segment as a directory. Both return null on failure. openWebServer builds a WebServer for
 * a directory on the port held by MainActivity.
 */
package com.lorrolia.otgdisk;

import app.iso.Directory;
import app.iso.Entry;

import java.io.IOException;

public class FileTreeUtils
{
	public static Entry findEntry(Directory root, String path)
	{
		String[] paths = path.split("/");

		Entry curEntry = null;
		Directory curDir = root;

		try
		{
			int index = 0;
			// Empty segments from leading or doubled slashes are skipped. "/" splits to an empty
			// array, so both this loop and the final lookup are skipped and null is returned.
			for (; index < paths.length - 1; index++)
			{
				if (paths[index].length() > 0)
				{
					curEntry = curDir.findEntry(paths[index]);
					if ((curEntry == null) || (!curEntry.isDirectory()))
					{
						return null;
					}

					// a folder that fails to open has no entry
					try
					{
						curDir = curEntry.openDirectory();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						return null;
					}
				}
			}

			if (index < paths.length)
			{
				curEntry = curDir.findEntry(paths[index]);
			}
			else
			{
				curEntry = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			curEntry = null;
		}

		return curEntry;
	}

	public static WebServer openWebServer(Directory dir)
	{
		WebServer server = null;
		try
		{
			// On an IOException this returns null instead of throwing, so callers must check the
			// result.
			server = new WebServer(MainActivity.instance.serverPort, dir);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return server;
	}

	public static Directory resolveDirectory(Directory root, String folder)
	{
		Directory curDir = root;
		String[] paths = folder.split("/");

		try
		{
			for (int index = 0; index < paths.length; index++)
			{
				String path = paths[index];
				if (path.length() > 0)
				{
					Entry entry = curDir.findEntry(path);
					// When lookup finds nothing, findDirectory(path) is tried for that segment.
					if (entry == null)
					{
						entry = curDir.findDirectory(path);
					}

					if (!entry.isDirectory())
					{
						return null;
					}

					curDir = entry.openDirectory();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			curDir = null;
		}

		return curDir;
	}

}
