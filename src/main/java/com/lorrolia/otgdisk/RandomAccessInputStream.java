/*
 * Presents an app.iso Content as an InputStream by keeping its own byte position and asking the
 * source for positioned reads, so reading can start at any offset and skip can move either way.
 */
package com.lorrolia.otgdisk;

import app.iso.Content;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class RandomAccessInputStream extends InputStream
{

	/**
	 * Public so callers can seek directly; every successful read and every skip moves it, and skip
	 * clamps it to 0..size.
	 */
	public long position = 0L;
	public RandomAccessInputStream(Content source)
	{
		this.source = source;
		size = this.source.getSize();
		position = 0L;
	}

	long size = 0L;

	boolean closed = false;

	Content source = null;

	@Override
	public int available()
	{
		if (closed)
		{
			return -1;
		}

		return (int) Math.min(size - position, Integer.MAX_VALUE);
	}

	@Override
	public void close()
	{
		closed = true;
	}

	@Override
	public void mark(final int readlimit)
	{
	}

	@Override
	public boolean markSupported()
	{
		return false;
	}

	@Override
	public int read() throws IOException
	{
		if (position >= size)
		{
			return -1;
		}

		byte[] data = new byte[1];
		ByteBuffer buf = ByteBuffer.wrap(data);
		try
		{
			source.read(position, buf);
			position++;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}

		return data[0] & 0xFF;
	}

	@Override
	public int read(final byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException
	{
		int realLen = len;

		if (position >= size)
		{
			return -1;
		}

		// Clamps to the bytes left: with size 10, position 8 and len 5, two bytes are read and 2
		// is returned.
		if (size - position < len)
		{
			realLen = (int) (size - position);
		}

		byte[] data = new byte[realLen];
		ByteBuffer buf = ByteBuffer.wrap(data);
		try
		{
			source.read(position, buf);
			position += realLen;
			System.arraycopy(data, 0, b, off, realLen);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}

		return realLen;
	}

	@Override
	public synchronized void reset()
	{
		position = 0L;
	}

	@Override
	public long skip(final long n)
	{
		// A negative n seeks backward, stopping at 0: position 3 with n -5 leaves 0 and returns
		// -3. Past the end it stops at size.
		if (position + n <= 0)
		{
			long skipped = -position;
			position = 0;
			return skipped;
		}
		else if (position + n <= size)
		{
			position += n;
			return n;
		}
		else
		{
			long skipped = size - position;
			position = size;
			return skipped;
		}
	}
}
