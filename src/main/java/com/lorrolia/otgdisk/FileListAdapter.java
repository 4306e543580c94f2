/*
 * Backs the main file list, which browses either a folder under external storage (localMode) or a
 * volume on the USB drive read through Directory and Entry objects. changeDirectory is the entry
 * point: in local mode it passes to listLocalDirectory, otherwise it resolves currentPath with
 * findDirectory and walks that directory's entries. Both paths clear items, refill them with
 * FileEntry rows, set the music and picture menu actions, and end with notifyDataSetChanged so
 * getView redraws. goUp trims the last segment of whichever path is active and relists through
 * changeDirectory.
 */
package com.lorrolia.otgdisk;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolia.otgdiskpro.R;

import app.iso.Directory;
import app.iso.Entry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class FileListAdapter extends BaseAdapter
{
	public String      currentPath    = "/";        // current path on the usb device
	public String      rootPath       = "/";        // current Root path of local device
	private Context      context;
	private LayoutInflater inflater;
	/**
	 * Raw list of FileEntry objects in display order; getEntry and getView cast each element back.
	 */
	private ArrayList    items        = new ArrayList();
	public boolean       localMode      = true;
	public Directory rootDir      = null;       // opened Disk parser object of remote usb device.
	final MainActivity     activity;

	public FileListAdapter(MainActivity activity, Context context)
	{
	    this.activity = activity;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Walks from rootDir one path segment at a time. Returns null when rootDir is null, a segment
	 * is missing, or a segment names a file; for example, "/a/b" fails when a is not a directory.
	 */
	public Directory findDirectory(String path) // find diretctory object of remote usb device
	{
        if(rootDir == null) return null;

        String[] paths = path.split("/");
        Directory dir = rootDir;
        for (int i = 0; i < paths.length; i++)
        {
            String s = paths[i];
            // Empty segments from a leading, doubled or trailing slash are skipped, so "/" returns
            // rootDir itself.
            if(s.length() <= 0) continue;
            Entry e = dir.findEntry(s);
            if(e == null) return null;
            if(!e.isDirectory()) return null;
            try
            {
                dir = e.openDirectory();
            }
            catch (IOException e1)
            {
                // A failed open drops rootDir, so later lookups return null until rootDir is set
                // again.
                rootDir = null;
                e1.printStackTrace();
                return null;
            }
        }
        return dir;
	}

	public FileEntry getEntry(int index) 
	{
		return (FileEntry) items.get(index);
	}
	
	public void  clearItems() 
	{
		items.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Drops the last segment of rootPath (local) or currentPath (USB). "/DCIM/Camera/" splits to
	 * "", "DCIM" and "Camera"; the loop keeps all but the last and yields "/DCIM/". "/" splits to
	 * nothing, so the path stays "/".
	 */
	public void goUp()          // go up directory level in file browser.
	{
		String  path = "/";
        if(localMode)
        {
            String[] paths = rootPath.split("/");
            int len = paths.length;
            if(len > 1) 
                for(int i = 0; i < len - 1; i++) 
                    if(paths[i].length()>0) path += paths[i] + "/";
            rootPath = path;
        }
        else
        {
            String[] paths = currentPath.split("/");
        	int len = paths.length;
			if(len > 1) for(int i = 0;i < len - 1;i++) if(paths[i].length()>0) path += paths[i] + "/";
        	currentPath = path;
        }
		// The listing methods turn an empty argument into "/" and do not append it, so this call
		// relists the shortened path.
		changeDirectory("");
	}

    public void listLocalDirectory(String path) // list local directory/file, when in local storage browser mode.
    {
        // Any new listing resets the activity's select-all state.
        activity.allSelected = false;
        try
        {
            if (path == null) path = "/";
            path = path.trim();
            if (!path.endsWith("/")) path += "/";
            // path is taken relative to rootPath: with rootPath "/Music/", the argument "Live"
            // gives "/Music/Live/". An argument of "/" or null relists without moving.
            if (!path.equals("/")) rootPath += path;
            this.clearItems();

            // rootPath is resolved under the external storage directory, not under the filesystem
            // root.
            File root  = new File(Environment.getExternalStorageDirectory(), rootPath);
            File[] list = root.listFiles();

            // If the folder cannot be listed, listFiles gives null and this loop throws. The catch
            // then leaves the already cleared list empty.
            for (int i = 0; i < list.length; i++)
            {
                File file = list[i];
                String filename = file.getName();
                if(filename.equals(".") || filename.equals("..")) continue;

                // Directories use the name-only FileEntry constructor; files use the one that also
                // takes the byte length.
                if (file.isDirectory())
                {
                    items.add(new FileEntry(activity, filename));
                }
                if (file.isFile())
                {
                    items.add(new FileEntry(activity, filename, file.length()));
                }            	
            }
            
            // Local listings disable the music and picture actions and dim their icons to half
            // alpha (127 of 255). These actions are only enabled by USB listings.
            Menu menu = activity.optionsMenu;
            if(menu != null)
            {
	            MenuItem item = menu.findItem(R.id.action_music);
	            item.setEnabled(false);
	            item.getIcon().setAlpha(127);
	            
	            item = menu.findItem(R.id.action_picture);
	            item.setEnabled(false);
	            item.getIcon().setAlpha(127);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    
        this.notifyDataSetChanged();
    }
    
    /**
     * localMode true takes the local-storage branch; false browses the USB volume through
     * activity.remoteDir.
     */
    public void changeDirectory(String path) // change directory, local or on the usb device.
    {
        if(localMode)
        {
            listLocalDirectory(path);
            return;
        }
    
		// With no volume open on the activity, the browser falls back to an empty list at "/".
		if(activity.remoteDir == null) 
		{
		    Log.v("changeDirUSB", "root is null");
			currentPath = "/";
			this.clearItems();
			return;
		}

		activity.allSelected = false;
    	try
        {
            if(path == null) path = "/";
            path = path.trim();
	        if (!path.endsWith("/")) path += "/";
	        // Uses the same relative-path rule as listLocalDirectory, applied to currentPath.
	        if (!path.equals("/")) currentPath += path;
	        this.clearItems();
	        
	        // A null result (a missing folder, or no rootDir) makes dir.iterator() throw. The
	        // catch then leaves the cleared list empty and the menu unchanged.
	        Directory dir = findDirectory(currentPath);
	        boolean hasMusic = false;
	        boolean hasPicture = false;
	        
            Iterator iterator;
            for(iterator = dir.iterator(); iterator.hasNext();)
            {
            	Entry e = (Entry)iterator.next();
            	String filename = e.getName();
            	if(filename.equals(".") || filename.equals("..")) continue;
            	if(MainActivity.isDosFileName(filename))
            	{
            	    // When MainActivity.isDosFileName accepts a name, its first 8 characters are
            	    // the base and the rest is the extension, each trimmed and joined with a dot.
            	    // For example, "README  TXT" becomes "readme.txt".
            	    filename = filename.substring(0, 8).trim() + "." + filename.substring(8).trim();
				    filename = filename.toLowerCase();
            	}

                if (e.isDirectory())
                    items.add(new FileEntry(activity, filename));
                
                if (e.isFile())
                {
                    items.add(new FileEntry(activity, filename, e.getSize()));
                    
                    // The extension checks are case-sensitive, and only DOS names were lowercased
                    // above, so "SONG.MP3" from any other entry does not count.
                    if(filename.endsWith(".mp3") || filename.endsWith(".m4a") || filename.endsWith(".aac")) hasMusic = true;
                    if(filename.endsWith(".jpg") || filename.endsWith(".jpeg")) hasPicture = true;
                }
            }
            
            // Each action is enabled only when the listed folder holds at least one matching file.
            MenuItem item = activity.optionsMenu.findItem(R.id.action_music);
            item.setEnabled(hasMusic);
            item.getIcon().setAlpha(hasMusic ? 255 : 127);
            
            item = activity.optionsMenu.findItem(R.id.action_picture);
            item.setEnabled(hasPicture);
            item.getIcon().setAlpha(hasPicture ? 255 : 127);
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        this.notifyDataSetChanged();
	}

    @Override
    public int getCount() 
    {
        return items.size();
    }

    @Override
    public Object getItem(int position) 
    {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }

    /**
     * Reuses convertView and its ViewHolder tag when one is given, so findViewById runs only when
     * a row is newly inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View v = convertView;
        ViewHolder holder;
        if (convertView == null) 
        {
            v = inflater.inflate(R.layout.raw, parent, false);
            holder = new ViewHolder();
            holder.nameView = ((TextView) v.findViewById(R.id.name));
            holder.sizeView = ((TextView) v.findViewById(R.id.size));
            holder.iconView   = ((ImageView) v.findViewById(R.id.icon));
            v.setTag(holder);
        } 
        else
        {
            holder = (ViewHolder) v.getTag();
        }
        holder.nameView.setText("" + ((FileEntry) items.get(position)).name);
        holder.sizeView.setText("" + ((FileEntry) items.get(position)).getSizeText());
        holder.iconView.setImageResource(((FileEntry) items.get(position)).iconRes);
        if(((FileEntry) items.get(position)).getSizeText().startsWith("<"))
        	holder.nameView.setTextColor(Color.YELLOW);
        
        return v;
    }
}
