package com.lorrolia.otgdisk;

import app.iso.Directory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * Serves the drive's files and the app's assets over HTTP on 127.0.0.1, so that viewers and the
 * music page can open them; each connection gets an HttpSession thread.
 */
public class WebServer implements Runnable
{
	public Directory rootDir;      // the drive folder that URL paths start from
	private final ServerSocket serverSocket;

	public WebServer(int port, Directory rootDir) throws IOException
	{
		this.rootDir = rootDir;
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(this, "httpd");
		thread.setDaemon(true);
		thread.start();
	}

	public static WebServer startWebserver(Directory rootDir) throws IOException
	{
		return new WebServer(MainActivity.instance.serverPort, rootDir);
	}

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				new Thread(new HttpSession(this, serverSocket.accept())).start();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return;
			}
		}
	}
}
