/*
 * Handles taps on file-list rows: a directory row moves the browser into it and refreshes the path
 * label, while a file row is opened. In the lite version, files over 30 MiB only get an info
 * dialog. Remote files are reached by a localhost URL through a shared local HTTP server, and
 * local files by a path under external storage. Either way the target goes into startUrl and
 * startName before openStartUrl runs.
 */
package com.lorrolia.otgdisk;

import android.app.AlertDialog;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lorrolia.otgdiskpro.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class FileItemClickListener implements AdapterView.OnItemClickListener {
    
    final MainActivity activity;
    
    FileItemClickListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
        FileEntry entry = activity.browser.getEntry(position);
        if (entry.isDirectory) {
            activity.browser.changeDirectory(entry.name);
            if (activity.browser.localMode) {
                // Local mode labels with rootPath, the same value later joined to file names;
                // remote mode labels with currentPath.
                activity.pathView.setText(activity.browser.rootPath);
            } else {
                activity.pathView.setText(activity.browser.currentPath);
            }
            // Hides the progress indicator and clears any checked row, since row positions now
            // refer to the new listing.
            activity.showProgress(false);
            activity.fileList.clearChoices();
        } else {
            // 30*1024*1024 is 31,457,280 bytes; only larger files are blocked, and only in the
            // lite version.
            if (entry.size > 30*1024*1024 && activity.isLiteVersion()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(activity.getResString(R.string.lite_message));
                builder.setIcon(android.R.drawable.ic_dialog_info);
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getResString(R.string.dismiss), new DismissClickListener(this));
                builder.show();
            } else {
                if (!activity.browser.localMode) {
                    try {
                        Log.v("ROOT", "" + (activity.remoteDir == null));
                        // The shared file server is created once, then only repointed at the
                        // current remote directory. Failures are printed and the URL is still
                        // opened.
                        if (MainActivity.fileServer == null) {
                            MainActivity.fileServer = FileTreeUtils.openWebServer(activity.remoteDir);
                        } else {
                            MainActivity.fileServer.rootDir = activity.remoteDir;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String path = entry.name;
                    // Padded short names are rebuilt as "name.ext"
                    if (MainActivity.isDosFileName(path)) {
                        // For example "README  TXT" splits into "README" and "TXT", then becomes
                        // "readme.txt".
                        path = path.substring(0, 8).trim()
                                + "." + path.substring(8).trim();
                        path = path.toLowerCase();
                    }
                    
                    // Unencoded URL, kept only if the UTF-8 encoding below throws.
                    String url = "http://localhost:" + activity.serverPort + activity.browser.currentPath + path;
                    try {
                        String dir = URLEncoder.encode(activity.browser.currentPath, "UTF-8");
                        // Encoding turns slashes into %2F, and restoring them keeps the directory
                        // segments, so "/My Docs/" becomes "%2FMy+Docs%2F" and then "/My+Docs/".
                        dir = dir.replace("%2F", "/");
                        url = "http://localhost:" + activity.serverPort + dir + URLEncoder.encode(path, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    activity.startUrl = url;
                    activity.startName = path;
                    // The progress indicator is shown only for remote opens, which go through the
                    // HTTP server.
                    activity.showProgress(true);
                    activity.openStartUrl();
                    
                } else {
                    String path = entry.name;
                    // rootPath and the name are joined with no separator between them.
                    File f = new File(Environment
                            .getExternalStorageDirectory(), activity.browser.rootPath + path);
                    // Local files are opened by absolute file path, not by URL.
                    activity.startUrl = f.getAbsolutePath();
                    activity.startName = path;
                    activity.openStartUrl();
                }
            }
        }
    }
}
