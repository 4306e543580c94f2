/*
 * Drives the copy paths through the download action item and checks the bytes that land. A drive
 * copies to the phone folder stored under welcome_message, and the phone copies to the drive's
 * download folder; the dialogs that refuse or stop a copy are checked too. openFat sets that
 * folder before plugging in a bare FAT drive, and onDrive reads the image back with fat32-lib,
 * apart from the app.
 */
package com.lorrolia.otgdisk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.lorrolia.otgdiskpro.R;
import com.lorrolia.otgdiskpro.USBActivityPro;

import de.waldheinz.fs.FsDirectory;
import de.waldheinz.fs.FsFile;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.util.FileDisk;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Copies between the drive and the phone, and the rules that refuse or stop them.
 */
public class CopyTest extends AppTest
{
	File backup;
	File drive;

	void openFat(Class activity) throws Exception
	{
		backup = new File(phone, "Backup");
		backup.mkdirs();
		start(activity);
		// The copy target is read from the welcome_message preference, so it is set after start
		// gives a context and before any copy begins.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("welcome_message", backup.getPath()).commit();
		plug(drive = fatDrive(false), true);
		waitOpen();
	}

	String title()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** A file of the drive image, read by fat32-lib. */
	byte[] onDrive(String... path) throws Exception
	{
		// Both true flags open the image read-only, so checking a file never changes the drive
		// under test.
		FileDisk disk = new FileDisk(drive, true);
		FsDirectory dir = FatFileSystem.read(disk, true).getRoot();
		for (int i = 0; i < path.length - 1; i++) dir = dir.getEntry(path[i]).getDirectory();
		FsFile file = dir.getEntry(path[path.length - 1]).getFile();
		ByteBuffer data = ByteBuffer.allocate((int) file.getLength());
		file.read(0, data);
		disk.close();
		return data.array();
	}

	@Test
	public void driveFileAndFolderCopyToTheSettingsFolder() throws Exception
	{
		openFat(USBActivityPro.class);
		act(R.id.item_download, row("hello.txt"), row("docs"));
		waitCopy();
		// b.txt is the last file reported, and its 2 bytes show as 0 KB because the count is in
		// whole kilobytes.
		assertEquals("b.txt: 0 / 0 KB", shadowOf(app.progressDialog).getMessage());
		assertFalse(app.progressDialog.isShowing());
		assertEquals("hello drive", new String(Files.readAllBytes(new File(backup, "hello.txt").toPath())));
		assertEquals("BB", new String(Files.readAllBytes(new File(backup, "docs/b.txt").toPath())));
		assertEquals("A", new String(Files.readAllBytes(new File(backup, "docs/a.txt").toPath())));
	}

	@Test
	public void cancelAsksThenStopsBeforeTheNextFile() throws Exception
	{
		openFat(USBActivityPro.class);
		Object drive = Shadow.extract(app.usbConnection);
		// The lock is held across the whole cancel exchange, so drive work that synchronizes on
		// the same object waits until the stop is confirmed. The loop waits at most 500 x 10 ms
		// for hello.txt to land first.
		synchronized (drive)
		{
			act(R.id.item_download, row("hello.txt"), row("docs"));
			for (int i = 0; i < 500 && !new File(backup, "hello.txt").exists(); i++) Thread.sleep(10);
			app.progressDialog.cancel();
			idle();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(app.getString(R.string.if_stop_copy), title());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		waitCopy();
		assertEquals("hello drive", new String(Files.readAllBytes(new File(backup, "hello.txt").toPath())));
		assertFalse(new File(backup, "docs").exists());
	}

	@Test
	public void phoneFilesCopyToDriveDownloadOnceWritingIsAllowed() throws Exception
	{
		write(new File(phone, "up.txt"), pattern(70000));
		write(new File(phone, "pics/p.jpg"), pattern(5));
		openFat(USBActivityPro.class);
		app.selectDrawerItem(1);
		idle();
		act(R.id.item_download, row("up.txt"), row("pics"));
		// Without the allow_write_usb setting, the first copy to the drive only asks. Confirming
		// it lets the second click, with the same rows still checked, start the copy.
		assertEquals(app.getString(R.string.write_to_usb_caution), title());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		act(R.id.item_download);
		waitCopy();
		assertArrayEquals(pattern(70000), onDrive("download", "up.txt"));
		assertArrayEquals(pattern(5), onDrive("download", "pics", "p.jpg"));
		// Copying a 9-byte up.txt over the 70000-byte one must leave exactly 9 bytes, so the old
		// file's tail is not kept.
		write(new File(phone, "up.txt"), pattern(9));
		act(R.id.item_download, row("up.txt"));
		waitCopy();
		assertArrayEquals(pattern(9), onDrive("download", "up.txt"));
	}

	@Test
	public void copyToDriveRefusedWithoutFatDrive() throws Exception
	{
		write(new File(phone, "up.txt"), pattern(1));
		start(USBActivityPro.class);
		// With no drive plugged in, copying row 0 of the phone listing is refused with
		// plug_in_usb.
		act(R.id.item_download, 0);
		assertEquals(app.getString(R.string.plug_in_usb), title());
		plug(DriveTest.ntfsDrive(), true);
		waitOpen();
		app.selectDrawerItem(1);
		idle();
		act(R.id.item_download, row("up.txt"));
		// An NTFS drive opens read-only, so copying to it is refused.
		assertEquals(app.getString(R.string.fat_support_only), title());
	}

	@Test
	public void liteEditionCopiesOnlyOnePlainFileFromTheDrive() throws Exception
	{
		write(new File(phone, "up.txt"), pattern(1));
		openFat(MainActivity.class);
		// Writing to the drive is allowed here, so the last refusal comes from the lite edition
		// alone.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("allow_write_usb", true).commit();
		act(R.id.item_download, row("docs"));
		assertEquals(app.getString(R.string.lite_message_copy), title());
		act(R.id.item_download, row("hello.txt"), row("music"));
		assertEquals(app.getString(R.string.lite_message_copy), title());
		act(R.id.item_download, row("hello.txt"));
		waitCopy();
		assertTrue(new File(backup, "hello.txt").exists());
		app.selectDrawerItem(1);
		idle();
		act(R.id.item_download, row("up.txt"));
		assertEquals(app.getString(R.string.lite_version_not_support_copy_to_usb), title());
	}
}
