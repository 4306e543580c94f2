/*
 * Checks that a file on a plugged-in drive opens as a localhost URL. The server for that URL
 * returns the whole file, a 206 byte range, and 404 for a missing name. It also checks that the
 * music menu item leads to a page with an audio element, and that the picture item passes that
 * page's URL with ?picture.
 */
package com.lorrolia.otgdisk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.lorrolia.otgdiskpro.R;
import com.lorrolia.otgdiskpro.USBActivityPro;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Drive files served on localhost to viewers, and the music and picture page.
 */
public class WebTest extends AppTest
{
	/**
	 * Only builds the connection: the request is sent at the first getResponseCode, getContentType
	 * or getInputStream call, so the Range header has to be set here, before any of those.
	 */
	static HttpURLConnection get(String url, String range) throws Exception
	{
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) http.setRequestProperty("Range", range);
		return http;
	}

	/**
	 * getInputStream throws on a 4xx or 5xx response, so this is used only where success is
	 * expected; the 404 check reads the response code instead.
	 */
	static byte[] body(HttpURLConnection http) throws Exception
	{
		InputStream in = http.getInputStream();
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	void openMusicFolder() throws Exception
	{
		start(USBActivityPro.class);
		plug(fatDrive(false), true);
		waitOpen();
		tap("music");
	}

	@Test
	public void driveFileOpensAsLocalhostUrlServedWholeAndInParts() throws Exception
	{
		openMusicFolder();
		tap("song.mp3");
		Intent view = shadowOf(app).getNextStartedActivity();
		String url = "http://localhost:" + app.serverPort + "/music/song.mp3";
		assertEquals(url, view.getDataString());
		assertEquals("audio/mpeg", view.getType());
		HttpURLConnection whole = get(url, null);
		assertEquals("audio/mpeg", whole.getContentType());
		assertArrayEquals(pattern(3000), body(whole));
		// Range bounds are inclusive, so bytes=1000-1099 asks for 100 bytes, matching
		// copyOfRange's half-open 1000 to 1100.
		HttpURLConnection part = get(url, "bytes=1000-1099");
		assertEquals(206, part.getResponseCode());
		assertEquals("bytes 1000-1099/3000", part.getHeaderField("Content-Range"));
		assertArrayEquals(Arrays.copyOfRange(pattern(3000), 1000, 1100), body(part));
		assertEquals(404, get("http://localhost:" + app.serverPort + "/music/none.mp3", null).getResponseCode());
	}

	@Test
	public void musicPagePlaysTheFolderAndPicturesShowItsJpegs() throws Exception
	{
		openMusicFolder();
		app.onOptionsItemSelected(new RoboMenuItem(R.id.action_music));
		Intent music = shadowOf(app).getNextStartedActivity();
		// The music intent carries no URL extra, so the page address is read back from the
		// WebView's last loaded URL.
		assertNull(music.getStringExtra("URL"));
		MusicActivity page = Robolectric.buildActivity(MusicActivity.class, music).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(new String(body(get(url, null)), "UTF-8").contains("<audio"));
		String list = new String(body(get("http://localhost:" + app.serverPort + "/_asset_/list", null)), "UTF-8");
		// The folder's drive paths, song before photo, each ending in a newline.
		assertEquals("/music/song.mp3\n/music/photo.jpg\n", list);
		app.onOptionsItemSelected(new RoboMenuItem(R.id.action_picture));
		assertEquals(url + "?picture", shadowOf(app).getNextStartedActivity().getStringExtra("URL"));
	}
}
