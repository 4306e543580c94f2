/*
 * Runs the file list's multi-select action mode: it sets up the contextual menu, keeps the
 * subtitle and the single-item entries in step with the checked count, and handles select-all and
 * download. A download tap runs a chain of checks, and any of them may show a dialog and stop. In
 * local mode a USB volume must be open and must not be non-FAT, and writing to USB must be
 * allowed; lite builds face further limits. Only when every check passes does it collect the
 * checked names, show a cancelable progress dialog and hand the names to a CopyTask on a new
 * thread. Shared state, such as the selection toggle, the cancel flag and the progress dialog,
 * lives on the owning MainActivity.
 */
package com.lorrolia.otgdisk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.lorrolia.otgdiskpro.R;

import java.util.Vector;

class ActionModeCallback implements AbsListView.MultiChoiceModeListener {
	final MainActivity browser;
	/**
	 * Set in onCreateActionMode and null before that, so onItemCheckedStateChanged checks it
	 * before enabling or disabling entries.
	 */
	Menu menu;
	
	ActionModeCallback(MainActivity browser) {
		this.browser = browser;
		menu = null;
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode actionModeCallback, MenuItem menuItem) {
		// Every path returns true, so the click counts as handled even when a check stops the
		// download early.
		switch (menuItem.getItemId()) {
		
		case R.id.item_selectall:
			// allSelected acts as the select-all toggle. It is reset to false when the mode opens,
			// so the first tap selects everything and the next tap clears it.
			browser.allSelected = !browser.allSelected;
			for (int i = 0; i < browser.fileList.getCount(); i++)
				browser.fileList.setItemChecked(i, browser.allSelected);
			break;
		
		case R.id.item_download:

			// localMode means the copy goes from the phone to the USB drive (see CopyTask), so the
			// drive-side checks apply only here.
			if (browser.browser.localMode)

			{
				// A null session or root means no drive has been opened. The mode is finished
				// right after the dialog is shown.
				if (browser.remoteSession == null || browser.remoteDir == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							browser);
					builder.setTitle(browser.getResString(R.string.plug_in_usb));
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setCancelable(false);
					builder.setPositiveButton(browser.getResString(R.string.dismiss),
							new UsbNotPluggedDismissListener(this));
					builder.show();
					actionModeCallback.finish();
					break;
				} else {
					if (browser.remoteSession.isNonFat()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								browser);
						builder.setTitle(browser.getResString(R.string.fat_support_only));
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setCancelable(false);
						builder.setPositiveButton(
								browser.getResString(R.string.dismiss),
								new FatOnlyDismissListener(this));
						builder.show();
						actionModeCallback.finish();
						break;
					}

					// The write permission is kept in default preferences under "allow_write_usb"
					// and reads as false when never set. The caution dialog's buttons store the
					// user's answer.
					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(browser);
					boolean isAllowWrite = pref.getBoolean("allow_write_usb",
							false);
					if (!isAllowWrite) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								browser);
						builder.setTitle(browser.getResString(R.string.write_to_usb_caution));
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setPositiveButton(browser.getResString(R.string.ok),
								new AllowWriteOkListener(this,pref));
						builder.setNegativeButton(
								browser.getResString(R.string.cancel),
								new AllowWriteCancelListener(this,pref,actionModeCallback));
						builder.show();
						// This break leaves the action mode open and starts no copy. Once OK has
						// stored true, the next download tap passes this check.
						break;
					}
				}
			}
			
			// Lite builds refuse phone-to-USB copies outright and allow USB-to-phone copies only
			// within limits.
			if (browser.isLiteVersion()) {
				if (browser.browser.localMode) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							browser);
					builder.setTitle(browser.getResString(R.string.lite_version_not_support_copy_to_usb));
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setCancelable(false);
					builder.setPositiveButton(
							browser.getResString(R.string.dismiss),
							new LiteCopyDismissListener(this));
					builder.show();
					actionModeCallback.finish();
					break;
				} else {
					int count = browser.fileList.getCount();
					boolean canCopy = true;
					SparseBooleanArray checked = browser.fileList
							.getCheckedItemPositions();
					int countSelected = 0;
					// Lite version copies only one file of at most 30 MB
					for (int i = 0; i < count; i++) {
						if (checked.get(i)) {
							countSelected++;
							// The scan stops at the second checked item, so two small files still
							// fail.
							if (countSelected > 1) {
								canCopy = false;
								break;
							}
							FileEntry entry = browser.browser.getEntry(i);
							if (entry.isDirectory) {
								canCopy = false;
								break;
							}
							// 30 * 1024 * 1024 is 31,457,280 bytes: a file of exactly that size
							// passes, and one byte more fails.
							if (entry.size > 30 * 1024 * 1024) {
								canCopy = false;
								break;
							}
						}
					}
					if (!canCopy) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								browser);
						builder.setTitle(browser
								.getResString(R.string.lite_message_copy));
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setCancelable(false);
						builder.setPositiveButton(
								browser.getResString(R.string.dismiss),
								new LiteMessageDismissListener(this));
						builder.show();
						actionModeCallback.finish();
						break;
					}
				}
			}

			// The wake lock is not released here; CopyTask releases it when it ends.
			browser.setWakeLockHeld(true);
			browser.progressDialog = ProgressDialog.show(browser,
					browser.getResString(R.string.message),
					browser.getResString(R.string.copying), true);
			// Being cancelable lets Back reach StopCopyCancelListener, which asks for confirmation
			// before setting the cancel flag.
			browser.progressDialog.setCancelable(true);
			browser.progressDialog
					.setOnCancelListener(new StopCopyCancelListener(this));
			Log.v("Download", "Download Start");
			// Only names are passed, and CopyTask pairs them with the browser's path. Positions
			// map to entries through getEntry, so the list order must match the browser's entries.
			Vector files = new Vector();
			SparseBooleanArray checked = browser.fileList
					.getCheckedItemPositions();

			for (int i = 0; i < browser.fileList.getCount(); i++) {
				if (checked.get(i)) {
					FileEntry entry = browser.browser.getEntry(i);
					files.add(entry.name);
				}
			}
			// Reset before the thread starts, so a flag left over from an earlier cancelled copy
			// cannot stop this copy at its first file.
			browser.cancelled = false;

			CopyTask task = new CopyTask(this,files);
			new Thread(task).start();

			// The names are already in files, so finishing the mode, which clears the checked
			// items, does not affect the copy.
			actionModeCallback.finish();

			break;
		}
		return true;
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode actionMode,
			Menu menu) {
		this.menu = menu;
		actionMode.setTitle(browser.getResString(R.string.select_item));
		actionMode.setSubtitle(browser.getResString(R.string.select_one));
		browser.allSelected = false;
		browser.getMenuInflater().inflate(R.menu.cmenu, menu);
		return true;
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		browser.getActionBar().setDisplayShowTitleEnabled(true);
	}
	
	@Override
	public void onItemCheckedStateChanged(ActionMode actionModeCallback,
			int position, long id, boolean checked) {
		// Uses the list's total rather than the passed flag, so the subtitle and menu reflect the
		// whole selection.
		final int checkedCount = browser.fileList.getCheckedItemCount();
		// Info and rename are enabled only when exactly one item is checked. Zero also falls to
		// default, giving "0" plus the items-selected text.
		switch (checkedCount) {
		case 1:
			actionModeCallback.setSubtitle(R.string.select_one);
			if (menu != null) {
				menu.findItem(R.id.item_info).setEnabled(true);
				menu.findItem(R.id.item_rename).setEnabled(true);
			}
			break;
		default:
			actionModeCallback.setSubtitle(checkedCount
					+ browser.getResString(R.string.items_selected));
			if (menu != null) {
				menu.findItem(R.id.item_info)
						.setEnabled(false);
				menu.findItem(R.id.item_rename)
						.setEnabled(false);
			}
			break;
		}
		// Stored whether the item was just checked or unchecked.
		browser.pendingIndex = position;
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return true;
	}
}
