package com.lorrolia.otgdisk;

import a.a.a.e;
import a.a.a.f;

import java.io.IOException;

public class FileTreeUtils
{
	public static f findEntry(e root, String path)
	{
		// Empty segments from leading or doubled slashes are skipped. For "a/b/c", the loop walks
		// "a" and "b", and only "c" is looked up after it.
		String[] paths = path.split("/");

		f curEntry = null;
		e curDir = root;

		try
		{
			int index = 0;
			for (; index < paths.length - 1; index++)
			{
				if (paths[index].length() > 0)
				{
					curEntry = curDir.a(paths[index]);
					if ((curEntry == null) || (!curEntry.d()))
					{
						return null;
					}

					// on failure the walk goes on from the current directory
					try
					{
						curDir = curEntry.f();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			// Splitting "/" yields an empty array, so there is no last segment and the result is
			// null.
			if (index < paths.length)
			{
				curEntry = curDir.a(paths[index]);
			}
			else
			{
				curEntry = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return curEntry;
	}

	/**
	 * Needs MainActivity.instance to be set. Returns null if construction throws.
	 */
	public static DiskFileSystem openFileSystem(e dir)
	{
		DiskFileSystem backFS = null;
		try
		{
			backFS = new DiskFileSystem(MainActivity.instance.serverPort, dir);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return backFS;
	}

	public static e resolveDirectory(e root, String folder)
	{
		e curDir = root;
		String[] paths = folder.split("/");

		try
		{
			for (int index = 0; index < paths.length; index++)
			{
				String path = paths[index];
				if (path.length() > 0)
				{
					f entry = curDir.a(path);
					// When lookup finds nothing, c(path) is tried for that segment.
					if (entry == null)
					{
						entry = curDir.c(path);
					}

					if (!entry.d())
					{
						return null;
					}

					curDir = entry.f();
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
