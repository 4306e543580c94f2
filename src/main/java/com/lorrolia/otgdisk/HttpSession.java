/*
 * Serves one HTTP connection. run reads the request line and the headers up to the blank line,
 * keeping only the Range value, strips any query, URL-decodes the path and then picks a handler by
 * prefix. Drive files are found under server.rootDir and streamed through a
 * RandomAccessInputStream over the entry's Content. The file list and the assets come from
 * MainActivity.instance, so the activity must exist before any request arrives. Each reply starts
 * with sendHead, and the socket is closed in run's finally after that one reply.
 */
package com.lorrolia.otgdisk;

import app.iso.Directory;
import app.iso.Entry;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Answers one GET: "/_asset_/list" lists the files of the drive folder shown now, one URL path a
 * line; "/_asset_/NAME" is the app's asset NAME; any other path is that drive file, whole or the
 * part a "Range: bytes=a-b" header asks for.
 */
class HttpSession implements Runnable
{
	final WebServer server;
	private final Socket socket;

	HttpSession(WebServer server, Socket socket)
	{
		this.server = server;
		this.socket = socket;
	}

	@Override
	public void run()
	{
		try
		{
			// ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged; the
			// path's UTF-8 is undone later by URLDecoder.
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			String[] request = in.readLine().split(" ");
			String range = null;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0)
			{
				// Header names are matched ignoring case; substring(6) drops the six characters of
				// "range:".
				if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
			}
			String uri = request[1];
			// The query is cut before decoding, so an encoded "?" inside a file name survives;
			// "/_asset_/index.html?picture" serves the asset index.html.
			if (uri.indexOf('?') >= 0) uri = uri.substring(0, uri.indexOf('?'));
			String path = URLDecoder.decode(uri, "UTF-8");
			OutputStream out = socket.getOutputStream();
			if (path.equals("/_asset_/list"))
			{
				sendBytes(out, "text/plain; charset=utf-8", listCurrentFolder().getBytes("UTF-8"));
			}
			else if (path.startsWith("/_asset_/"))
			{
				// Nine characters is the length of "/_asset_/".
				String name = path.substring(9);
				sendBytes(out, typeOf(name), readAll(MainActivity.instance.getAssets().open(name)));
			}
			else
			{
				sendFile(out, path, range);
			}
			out.flush();
		}
		catch (Exception e)
		{
			// A missing request line or URI also ends up here, and the socket is still closed
			// below.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private String listCurrentFolder() throws IOException
	{
		String folder = MainActivity.instance.browser.currentPath;
		Directory dir = MainActivity.instance.browser.findDirectory(folder);
		StringBuilder list = new StringBuilder();
		// URLEncoder turns "/" into "%2F" and spaces into "+", so the slashes are put back; a
		// folder "/My Music/" becomes "/My+Music/", which URLDecoder in run turns back.
		String prefix = URLEncoder.encode(folder, "UTF-8").replace("%2F", "/");
		for (Iterator iterator = dir.iterator(); iterator.hasNext();)
		{
			Entry e = (Entry) iterator.next();
			// Only files are listed; subfolders are left out.
			if (e.isFile()) list.append(prefix).append(URLEncoder.encode(e.getName(), "UTF-8")).append('\n');
		}
		return list.toString();
	}

	private void sendFile(OutputStream out, String path, String range) throws IOException
	{
		Entry entry = FileTreeUtils.findEntry(server.rootDir, path);
		if (entry == null || !entry.isFile())
		{
			sendHead(out, "404 Not Found", "text/plain", 0, "");
			return;
		}
		long size = entry.getSize();
		long start = 0;
		// For an empty file end is -1, so a plain GET sends a zero Content-Length and the copy
		// loop never runs.
		long end = size - 1;
		String status = "200 OK";
		String extra = "";
		if (range != null && range.startsWith("bytes="))
		{
			String[] bounds = range.substring(6).split("-", -1);
			start = Long.parseLong(bounds[0].trim());
			// With size 1000, "bytes=200-" keeps end 999 and sends 800 bytes as "200-999/1000";
			// "bytes=900-5000" clamps end to 999; "bytes=1200-" leaves start above end and gets a
			// 416.
			if (bounds[1].trim().length() > 0) end = Math.min(Long.parseLong(bounds[1].trim()), size - 1);
			if (start > end)
			{
				sendHead(out, "416 Requested Range Not Satisfiable", "text/plain", 0, "Content-Range: bytes */" + size + "\r\n");
				return;
			}
			status = "206 Partial Content";
			extra = "Content-Range: bytes " + start + "-" + end + "/" + size + "\r\n";
		}
		sendHead(out, status, typeOf(entry.getName()), end - start + 1, extra);
		InputStream in = new RandomAccessInputStream(entry.openContent());
		in.skip(start);
		byte[] data = new byte[65536];
		long left = end - start + 1;
		int n;
		// left caps each read, so no byte past end is sent even when the content goes on.
		while (left > 0 && (n = in.read(data, 0, (int) Math.min(data.length, left))) > 0)
		{
			out.write(data, 0, n);
			left -= n;
		}
		in.close();
	}

	private static String typeOf(String name)
	{
		String type = new FileEntry(MainActivity.instance, name, 0).mimeType;
		return type.length() == 0 ? "application/octet-stream" : type;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] data = new byte[8192];
		int n;
		while ((n = in.read(data)) > 0) bytes.write(data, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	private static void sendBytes(OutputStream out, String type, byte[] body) throws IOException
	{
		sendHead(out, "200 OK", type, body.length, "");
		out.write(body);
	}

	/**
	 * Every reply advertises byte ranges, and "Connection: close" matches run closing the socket
	 * after this one reply.
	 */
	private static void sendHead(OutputStream out, String status, String type, long length, String extra) throws IOException
	{
		String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + length
				+ "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n" + extra + "\r\n";
		out.write(head.getBytes("ISO-8859-1"));
	}
}
