/*
 * Lists a directory's entries with folders first and files after, each group ordered by name. The
 * constructor sorts the given names once and splits them by checking each against rootPath on
 * disk. getView checks each name on disk again to choose a folder or file icon and colours.
 */
package com.obrevan.leadersgene.coachee.adapter;

import android.common.StorageUtility;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.leadersgene.coachee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileAdapter extends BaseAdapter {

	private LayoutInflater _inflater;
	private ArrayList<String> _filePaths = new ArrayList<String>();
	public String rootPath;

	public FileAdapter(Context context, String rootPath, String[] items) {

		_inflater = LayoutInflater.from(context);
		ArrayList<String> files = new ArrayList<String>();
		ArrayList<String> dirs = new ArrayList<String>();
		// Each name is prefixed with its own first letter in lower case, so the sort ignores case
		// on that letter. For example, "Beta" and "alpha" become "bBeta" and "aalpha", sort as
		// "aalpha", "bBeta", and come back as alpha, Beta. Each name must have at least one
		// character.
		String[] lowcaseItems = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			lowcaseItems[i] = items[i].substring(0, 1).toLowerCase()
					+ items[i];
		}
		Arrays.sort(lowcaseItems);
		for (String item : lowcaseItems) {
			// Strips the one-character sort prefix before the name is used.
			item = item.substring(1);
			File tempFile = new File(StorageUtility.combinePath(rootPath, item));
			if (tempFile.isDirectory()) {
				dirs.add(item);
			} else {
				files.add(item);
			}
		}
		// Directories go first, then files, each keeping the sorted order.
		_filePaths.addAll(dirs);
		_filePaths.addAll(files);
		this.rootPath = rootPath;
	}

	@Override
	public int getCount() {
		return _filePaths.size();
	}

	@Override
	public String getItem(int i) {
		return _filePaths.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = _inflater.inflate(R.layout.file_item, null);
			holder.fileName = (TextView) view.findViewById(R.id.file_name);
			holder.icon = (ImageView) view.findViewById(R.id.file_icon);
			view.setTag(holder);
		} else
			holder = (ViewHolder) view.getTag();

		String path = _filePaths.get(i);
		holder.fileName.setText(path);

		File singleFile = new File(rootPath + File.separator + path);
		// Folders get darker text on a light grey band; files get lighter text and a fully
		// transparent background, which is set explicitly because recycled rows may still carry
		// the folder colour.
		if (singleFile.isDirectory()) {
			holder.icon.setImageResource(R.drawable.ic_folder);
			holder.fileName.setTextColor(0xFF393939);
			view.setBackgroundColor(0xfff3f3f3);
		} else {
			holder.icon.setImageResource(R.drawable.ic_file);
			holder.fileName.setTextColor(0xff7d7d7d);
			view.setBackgroundColor(0x00);
		}
		return view;
	}

	class ViewHolder {
		TextView fileName;
		ImageView icon;
	}

}
