/*
 * Shows a folder chooser dialog rooted at the external storage directory. show canonicalizes the
 * start folder, lists its subfolders and builds the dialog. The listener classes then change
 * currentPath and call reloadEntries, which refills the same entries list the adapter was built on
 * and updates the title label. The OK button hands currentPath to the PathCallback, Back and ".."
 * move to the parent, and the New folder button creates a subfolder and enters it. show must run
 * before reloadEntries, which relies on the entries, adapter and pathLabel that show sets up.
 */
package com.lorrolia.otgdisk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrolia.otgdiskpro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderPickerDialog {
	Context context;
	private boolean allowNewFolder = true;
	String rootPath = "", currentPath = "";
	private List entries = null;
	PathCallback  listener = null;
	private ArrayAdapter adapter = null;
	private TextView      pathLabel;

	public FolderPickerDialog(Context context, PathCallback listener) {
		this.context = context;
		this.rootPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		this.listener = listener;
		try {
			// The canonical form lets listFolders and the Back key compare paths with rootPath by
			// plain string equality. On failure, the absolute path is kept.
			this.rootPath = new File(rootPath).getCanonicalPath();
		} catch (IOException e) {
		}
	}

	private AlertDialog.Builder buildDialog(String title, List data,
			DialogInterface.OnClickListener l) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		pathLabel = new TextView(context);
		pathLabel.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		pathLabel.setTextAppearance(context,
				android.R.style.TextAppearance_Large);
		pathLabel.setTextColor(context.getResources().getColor(
				android.R.color.white));
		pathLabel.setGravity(Gravity.CENTER);

		pathLabel.setText(title);

		Button newFolderButton = new Button(context);
		newFolderButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		newFolderButton.setText(MainActivity.instance.getText(R.string.new_folder));
		newFolderButton.setOnClickListener(new NewFolderClickListener(this));
		if (!allowNewFolder) {
			newFolderButton.setVisibility(View.GONE);
		}
		ll.addView(pathLabel);
		ll.addView(newFolderButton);
		builder.setCustomTitle(ll);

		adapter = createAdapter(data);
		builder.setSingleChoiceItems(adapter, -1, l);
		builder.setCancelable(false);
		return builder;
	}

	private ArrayAdapter createAdapter(List items) {
		return new SingleLineArrayAdapter(this, context, android.R.layout.select_dialog_item,
				android.R.id.text1, items);
	}

	final void reloadEntries() {
		// The list is changed in place because the adapter holds this same list object; assigning
		// a new list would leave the dialog showing the old items.
		entries.clear();
		entries.addAll(listFolders(currentPath));
		pathLabel.setText(currentPath);
		adapter.notifyDataSetChanged();
	}

	final boolean createDirectory(String path) {
		File folder = new File(path);
		boolean ok = false;
		// Returns false when anything already exists at the path or when mkdir fails. Only the
		// last path component is created.
		if (!folder.exists()) {
			ok = folder.mkdir();
		}
		return ok;
	}

	private List listFolders(String path) {
		List<String> data = new ArrayList<String>();
		try {
			File file = new File(path);
			if (!file.exists() || !file.isDirectory()) {
				return data;
			}
			// ".." is left out only at rootPath itself.
			if (!this.rootPath.equals(path)) {
				data.add("..");
			}
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					data.add(f.getName());
				}
			}
		} catch (Exception e) {
		}
		Collections.sort(data, new NameComparator(this));
		return data;
	}

	public void show(String path) {
		final String pathVal;

		File file = new File(path);
		// A missing or non-directory start path falls back to rootPath. If canonicalization fails,
		// no dialog is shown.
		if (!file.exists() || !file.isDirectory()) {
			pathVal = rootPath;
		} else {
			pathVal = path;
		}

		try {
			file = new File(pathVal);
			this.currentPath = file.getCanonicalPath();
		} catch (IOException ioe) {
			return;
		}

		entries = listFolders(this.currentPath);
		AlertDialog.Builder dialogBuilder = buildDialog(this.currentPath,
				entries, new FolderItemClickListener(this));
		dialogBuilder.setPositiveButton(MainActivity.instance.getText(R.string.ok),
				new ConfirmClickListener(this)).setNegativeButton(
				MainActivity.instance.getText(R.string.cancel), null);

		AlertDialog dialog = dialogBuilder.create();
		dialog.setOnKeyListener(new BackKeyListener(this));
		dialog.show();
	}

	public void setAllowNewFolder(boolean allowNewFolder) {
		this.allowNewFolder = allowNewFolder;
	}
}
