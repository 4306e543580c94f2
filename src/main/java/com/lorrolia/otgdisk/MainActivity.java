/*
 * Runs the main screen and holds the state other classes reach through the static instance: the
 * file list adapter, the drive's Volume and root Directory, and the message handler. onCreate
 * builds the views, registers the USB receiver and then looks for a drive. connectDevice claims
 * the drive and hands the slow opening to a DeviceOpenTask thread behind a progress dialog. The
 * copy methods walk folders recursively between java.io files and the drive's Directory and Entry
 * objects, reporting each chunk through postProgress. Drawer positions 0, 1 and 2 stand for the
 * USB drive, phone storage and settings, matching sourceLabels and sourceIcons.
 */
package com.lorrolia.otgdisk;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrolia.otgdiskpro.R;
import com.lorrolia.otgdiskpro.USBActivityPro;

import app.iso.Content;
import app.iso.Directory;
import app.iso.Entry;
import app.iso.Volume;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * The lite edition's main screen: a file list of the phone's storage or the USB drive, with a
 * drawer to switch between them and open the settings.
 */
public class MainActivity extends Activity
{
	/**
	 * One action string serves both as the PendingIntent sent with a permission request and as the
	 * receiver's filter, so the grant reaches usbReceiver.
	 */
	static final String ACTION_USB_PERMISSION = "com.lorrolia.otgdisk.android.USB";

	/**
	 * Set in onCreate; HttpSession reaches the assets and the browser through it.
	 */
	public static MainActivity instance      = null;
	public static WebServer    httpd         = null;   // serves drive files to viewers
	public static WebServer    fileServer    = null;
	public static String[]     sourceLabels  = { "USB drive", "Phone storage", "Settings" };
	static final int[]         sourceIcons   = { R.drawable.ic_usb, R.drawable.ic_phone, R.drawable.ic_settings };

	public FileListAdapter     browser       = null;
	public ListView            fileList      = null;
	public TextView            pathView      = null;
	public Menu                optionsMenu   = null;
	public ProgressDialog      progressDialog = null;
	public Handler             messageHandler = null;
	public UsbDeviceConnection usbConnection = null;
	public UsbBlockDevice      session       = null;   // the drive's sectors
	public Volume              remoteSession = null;   // the drive's file system
	/**
	 * Null until a drive is mounted; selectDrawerItem refuses the USB view while it is null, and
	 * the drive copies resolve their paths from it.
	 */
	public Directory           remoteDir     = null;   // its root
	/**
	 * The port that the picture URL in onOptionsItemSelected points at.
	 */
	public int                 serverPort    = 8088;
	public volatile boolean    cancelled     = false;  // stops a copy before its next file
	public boolean             allSelected   = false;  // select-all toggle
	public int                 pendingIndex  = -1;
	public int                 selectedDrawerItem = -1;
	public long                lastAttachTime = 0;
	public String              startUrl      = null;
	public String              startName     = null;

	private DrawerLayout       drawerLayout;
	private ListView           drawerList;
	private DrawerToggle       drawerToggle;
	private View               progressBar;
	private UsbReceiver        usbReceiver;
	private PowerManager.WakeLock wakeLock;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_main);
		pathView = (TextView) findViewById(R.id.path);
		progressBar = findViewById(R.id.progress);

		// The adapter, the views and the handler are made before setLocalMode at the end, which
		// uses all of them.
		browser = new FileListAdapter(this, this);
		fileList = (ListView) findViewById(R.id.list);
		fileList.setAdapter(browser);
		fileList.setOnItemClickListener(new FileItemClickListener(this));
		fileList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		fileList.setMultiChoiceModeListener(new ActionModeCallback(this));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new DrawerMenuAdapter(this, sourceLabels, sourceIcons));
		drawerList.setOnItemClickListener(new DirectoryItemClickListener(this));
		drawerToggle = new DrawerToggle(this, this, drawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		messageHandler = new UiHandler(this);
		usbReceiver = new UsbReceiver(this);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// Registered before enumerateDevices, so the answer to a permission request it makes is
		// not missed.
		registerReceiver(usbReceiver, filter);

		setLocalMode(true);
		enumerateDevices();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		showProgress(false);
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(usbReceiver);
		// Releases the lock so that it does not outlive the activity if a copy was still holding
		// it.
		setWakeLockHeld(false);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		optionsMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle gets the home button first.
		if (drawerToggle.onOptionsItemSelected(item)) return true;
		switch (item.getItemId())
		{
		case R.id.action_music:
			startActivity(new Intent(this, MusicActivity.class));
			return true;
		case R.id.action_picture:
			Intent intent = new Intent(this, MusicActivity.class);
			// HttpSession cuts the query before lookup, so this serves the asset index.html with
			// "picture" left in the URL.
			intent.putExtra("URL", "http://localhost:" + serverPort + "/_asset_/index.html?picture");
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// At the root the default handling runs, which finishes the activity; deeper down, the
		// list goes up one level and the path text follows.
		if (currentFolder().equals("/"))
		{
			super.onBackPressed();
			return;
		}
		browser.goUp();
		pathView.setText(currentFolder());
	}

	private String currentFolder()
	{
		// In local mode the phone path is in rootPath; on the drive it is in currentPath.
		return browser.localMode ? browser.rootPath : browser.currentPath;
	}

	/**
	 * Opens the first mass-storage device, asking for permission first when it is not held.
	 */
	public void enumerateDevices()
	{
		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		Iterator iterator = manager.getDeviceList().values().iterator();
		while (iterator.hasNext())
		{
			UsbDevice dev = (UsbDevice) iterator.next();
			for (int i = 0; i < dev.getInterfaceCount(); i++)
			{
				// Only interfaces of the mass-storage class count; other devices are passed over.
				if (dev.getInterface(i).getInterfaceClass() != UsbConstants.USB_CLASS_MASS_STORAGE) continue;
				if (manager.hasPermission(dev))
				{
					connectDevice(dev);
				}
				else
				{
					PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
					manager.requestPermission(dev, pi);
				}
				// Returns after the first mass-storage device whether or not permission was held;
				// without permission, the answer comes later as an ACTION_USB_PERMISSION
				// broadcast.
				return;
			}
		}
	}

	public void connectDevice(UsbDevice dev)
	{
		UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
		usbConnection = manager.openDevice(dev);
		if (usbConnection == null)
		{
			logError("USB device can not be opened");
			return;
		}
		UsbInterface intf = dev.getInterface(0);
		// Passing true for force lets the interface be claimed even when a kernel driver holds it.
		usbConnection.claimInterface(intf, true);
		progressDialog = ProgressDialog.show(this, getResString(R.string.message),
				getResString(R.string.opening_usb), true);
		// Opening runs on its own thread so that USB transfers don't block the UI thread; the
		// dialog stays up meanwhile.
		new Thread(new DeviceOpenTask(this, intf, dev)).start();
	}

	/**
	 * true lists the phone's storage, false the USB drive.
	 */
	public void setLocalMode(boolean local)
	{
		browser.localMode = local;
		// Index 1 is phone storage and 0 the USB drive, as in sourceLabels; localMode is set first
		// so that currentFolder reads the new source's path.
		selectedDrawerItem = local ? 1 : 0;
		drawerList.setItemChecked(selectedDrawerItem, true);
		getActionBar().setTitle(sourceLabels[selectedDrawerItem]);
		pathView.setText(currentFolder());
		messageHandler.sendEmptyMessage(10);
	}

	public void selectDrawerItem(int position)
	{
		switch (position)
		{
		case 0:
			// A null remoteDir means no drive is mounted yet, so the user is told to plug one in
			// instead.
			if (remoteDir == null)
				Toast.makeText(this, getResString(R.string.plug_in_usb), Toast.LENGTH_LONG).show();
			else
				setLocalMode(false);
			break;
		case 1:
			setLocalMode(true);
			break;
		case 2:
			startActivity(new Intent(this, PrefPage.class));
			break;
		}
		drawerLayout.closeDrawer(drawerList);
	}

	public static void logDebug(String msg)
	{
		Log.d("OTGDisk", msg);
	}

	public static void logError(String msg)
	{
		Log.e("OTGDisk", msg);
	}

	/**
	 * A fixed-width 8.3 name: 11 upper-case characters with no dot, such as "README  TXT".
	 */
	public static boolean isDosFileName(String name)
	{
		// A dotted name such as "README.TXT" fails, and so does a lower-case one such as "readme
		// txt".
		return name.length() == 11 && name.indexOf('.') < 0 && name.equals(name.toUpperCase());
	}

	public String getResString(int id)
	{
		return getResources().getString(id);
	}

	public boolean isLiteVersion()
	{
		// An instance of USBActivityPro or any of its subclasses counts as the pro edition.
		return !(this instanceof USBActivityPro);
	}

	public void showProgress(boolean busy)
	{
		progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	public void setWakeLockHeld(boolean held)
	{
		// Made on first use; the isHeld checks keep acquire and release paired, since a wake lock
		// counts its acquires by default.
		if (wakeLock == null)
		{
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "otgdisk:copy");
		}
		if (held && !wakeLock.isHeld()) wakeLock.acquire();
		if (!held && wakeLock.isHeld()) wakeLock.release();
	}

	/**
	 * Hands startUrl, a localhost URL or a phone path, to a viewer for startName's type.
	 */
	public void openStartUrl()
	{
		String type = new FileEntry(this, startName, 0).mimeType;
		if (type.length() == 0) type = "*/*";
		Uri uri = startUrl.startsWith("http:") ? Uri.parse(startUrl) : Uri.fromFile(new File(startUrl));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// When no installed app takes the intent, only a toast is shown and nothing is thrown.
			Toast.makeText(this, getResString(R.string.no_viewer), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies srcDir's file or folder name into dstDir on the drive.
	 */
	public void copyFileToUsb(String srcDir, String dstDir, String name) throws IOException
	{
		Directory dir = FileTreeUtils.resolveDirectory(remoteDir, dstDir);
		if (dir == null) throw new IOException("No folder " + dstDir + " on the drive");
		copyToUsb(new File(srcDir, name), dir);
	}

	private void copyToUsb(File src, Directory dir) throws IOException
	{
		if (src.isDirectory())
		{
			// findDirectory makes the folder when it is missing, so a whole tree is rebuilt on the
			// drive; a null from listFiles, for an unreadable folder, copies nothing.
			Directory sub = dir.findDirectory(src.getName()).openDirectory();
			File[] list = src.listFiles();
			for (int i = 0; list != null && i < list.length; i++) copyToUsb(list[i], sub);
			return;
		}
		// findFile empties a file that is already there, so writing from offset 0 replaces it
		// instead of leaving an old tail.
		Content content = dir.findFile(src.getName()).openContent();
		InputStream in = new FileInputStream(src);
		try
		{
			byte[] data = new byte[65536];
			long done = 0;
			int n;
			while ((n = in.read(data)) > 0)
			{
				// Each chunk goes at the running offset done; on a FAT volume the data reaches the
				// drive now, but the file's length and clusters only when the volume is closed.
				content.write(done, ByteBuffer.wrap(data, 0, n));
				done += n;
				postProgress(src.getName(), done, src.length());
			}
		}
		finally
		{
			in.close();
			// content is closed even after a failed read or write, which flushes the file's state
			// when it is writable.
			content.close();
		}
	}

	/**
	 * Copies the drive's file or folder usbDir + name into targetDir on the phone; an empty
	 * targetDir is the external storage root.
	 */
	public void copyFileToLocal(String usbDir, String targetDir, String name)
	{
		File target = targetDir.length() == 0 ? Environment.getExternalStorageDirectory() : new File(targetDir);
		try
		{
			Entry entry = FileTreeUtils.findEntry(remoteDir, usbDir + name);
			if (entry == null) throw new IOException("No " + usbDir + name + " on the drive");
			copyToLocal(entry, new File(target, name));
		}
		catch (IOException e)
		{
			// Errors stop this copy and are logged; nothing reaches the caller.
			e.printStackTrace();
		}
	}

	private void copyToLocal(Entry entry, File dst) throws IOException
	{
		if (entry.isDirectory())
		{
			// mkdirs also makes missing parents and keeps a folder that already exists.
			dst.mkdirs();
			Iterator iterator = entry.openDirectory().iterator();
			while (iterator.hasNext())
			{
				Entry e = (Entry) iterator.next();
				// The drive's folders can list "." and ".."; following them would recurse into the
				// same folder or its parent without end.
				if (!e.getName().equals(".") && !e.getName().equals(".."))
					copyToLocal(e, new File(dst, e.getName()));
			}
			return;
		}
		InputStream in = new RandomAccessInputStream(entry.openContent());
		OutputStream out = new FileOutputStream(dst);
		try
		{
			byte[] data = new byte[65536];
			long done = 0;
			int n;
			while ((n = in.read(data)) > 0)
			{
				out.write(data, 0, n);
				done += n;
				postProgress(dst.getName(), done, entry.getSize());
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	private void postProgress(String name, long done, long size)
	{
		Message msg = new Message();
		msg.what = 3; // progress text
		Bundle b = new Bundle();
		// Sizes are shown in whole KiB, rounded down: 150000 of 1048576 bytes shows "146 / 1024
		// KB".
		b.putString("msg", name + ": " + done / 1024 + " / " + size / 1024 + " KB");
		msg.setData(b);
		messageHandler.sendMessage(msg);
	}
}
