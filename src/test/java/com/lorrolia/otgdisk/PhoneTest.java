/*
 * Runs the app against phone storage only, with no drive plugged in. It checks the first listing
 * and drawer, folder navigation and the back key, opening a file in a viewer, select-all, the lite
 * size limit and the settings page. Files are written under the storage root before start, so the
 * first listing already holds them.
 */
package com.lorrolia.otgdisk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorrolia.otgdiskpro.R;
import com.lorrolia.otgdiskpro.USBActivityPro;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, browsing and opening phone files, selection and the settings.
 */
public class PhoneTest extends AppTest
{
	@Test
	public void startListsPhoneStorageWithDrawer() throws Exception
	{
		write(new File(phone, "a.mp3"), pattern(2048));
		new File(phone, "docs").mkdir();
		start(USBActivityPro.class);
		assertEquals("Phone storage", app.getActionBar().getTitle());
		assertEquals("/", app.pathView.getText().toString());
		// 2048 bytes show as 2 KB, and the .mp3 name picks the audio icon.
		assertEquals("a.mp3 2 KB", app.browser.getEntry(row("a.mp3")).name + " " + app.browser.getEntry(row("a.mp3")).getSizeText());
		assertEquals(R.drawable.audio, app.browser.getEntry(row("a.mp3")).iconRes);
		assertEquals(R.drawable.folder, app.browser.getEntry(row("docs")).iconRes);
		ListView drawer = (ListView) app.findViewById(R.id.left_drawer);
		// The drawer holds three items; with no drive plugged in, item 0 only toasts plug_in_usb.
		assertEquals(3, drawer.getCount());
		assertEquals("Settings", drawer.getItemAtPosition(2));
		drawer.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.plug_in_usb), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browsePhoneFoldersAndBack() throws Exception
	{
		write(new File(phone, "docs/inner/x.txt"), pattern(10));
		start(USBActivityPro.class);
		tap("docs");
		tap("inner");
		assertEquals("/docs/inner/", app.pathView.getText().toString());
		assertEquals("x.txt 10|", rows());
		app.onBackPressed();
		assertEquals("/docs/", app.pathView.getText().toString());
		assertEquals("inner |", rows());
		// Each back press goes up one folder; only at the root, with nothing left to go up, does
		// it finish the activity.
		app.onBackPressed();
		assertEquals("/", app.pathView.getText().toString());
		assertFalse(app.isFinishing());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void phoneFileTapOpensViewerByPath() throws Exception
	{
		File song = write(new File(phone, "docs/song.mp3"), pattern(10));
		start(USBActivityPro.class);
		tap("docs");
		tap("song.mp3");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The viewer gets a file URI of the real path and a type taken from the .mp3 extension.
		assertEquals(Uri.fromFile(song), view.getData());
		assertEquals("audio/mpeg", view.getType());
	}

	@Test
	public void selectAllThenNone() throws Exception
	{
		write(new File(phone, "a.txt"), pattern(1));
		write(new File(phone, "b.txt"), pattern(1));
		start(USBActivityPro.class);
		// After one row is checked, select-all checks both rows; clicked again with all rows
		// checked, it clears them.
		act(R.id.item_selectall, 0);
		assertEquals(2, app.fileList.getCheckedItemCount());
		act(R.id.item_selectall);
		assertEquals(0, app.fileList.getCheckedItemCount());
	}

	@Test
	public void liteEditionOpensNoFileOver30MB() throws Exception
	{
		RandomAccessFile big = new RandomAccessFile(new File(phone, "big.mkv"), "rw");
		// 30 * 1024 * 1024 + 1 = 31457281 bytes, one byte past 30 MB; setLength makes the file
		// that long without writing data.
		big.setLength(30 * 1024 * 1024 + 1);
		big.close();
		start(MainActivity.class);
		tap("big.mkv");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.lite_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void settingsPickFolderAndAllowWrite() throws Exception
	{
		new File(phone, "Download/old").mkdirs();
		start(USBActivityPro.class);
		((ListView) app.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		// The settings drawer item starts PrefPage, which is built from that started intent so it
		// runs as the app launched it.
		PrefPage page = (PrefPage) Robolectric.buildActivity(PrefPage.class, shadowOf(app).getNextStartedActivity()).setup().get();
		SettingsFragment settings = (SettingsFragment) page.getFragmentManager().findFragmentById(android.R.id.content);
		PreferenceScreen screen = settings.getPreferenceScreen();
		settings.onPreferenceTreeClick(screen, screen.findPreference("welcome_message"));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 enters Download, and child 1 of the custom title starts a new folder, named new
		// through the next dialog.
		shadowOf(picker).clickOnItem(0);
		((LinearLayout) shadowOf(picker).getCustomTitleView()).getChildAt(1).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("new");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(phone, "Download/new").isDirectory());
		// After the back key, the positive button saves Download's canonical path, not
		// Download/new.
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(new File(phone, "Download").getCanonicalPath(),
				PreferenceManager.getDefaultSharedPreferences(app).getString("welcome_message", ""));
		// Row 1 of the settings list is the allow_write_usb switch, which reads false until it is
		// clicked.
		screen.onItemClick(null, null, 1, 1);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("allow_write_usb", false));
	}
}
