/*
 * Lets the user walk a folder tree and pick a file. onCreate chooses rootPath from the intent,
 * wires the list and the up button, then lists the root. Each tap on a folder and each up press
 * calls showFolder again, which updates currentPath, the field both listeners use to resolve
 * names. A tapped file ends the screen with a result in pick mode, or goes to openFile in view
 * mode.
 */
package com.obrevan.leadersgene.coachee.activity.reflection;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevan.leadergene.common.utils.AttachmentExtension;
import com.obrevan.leadersgene.coachee.R;
import com.obrevan.leadersgene.coachee.adapter.FileAdapter;
import com.obrevan.leadersgene.coachee.callback.OnClickFinishListener;

import java.io.File;

/**
 * Browses folders, starting at the external storage. A tapped file is returned as the absolute
 * path in the "filePath" extra with RESULT_OK. Started with "source" = "selectFile" and a folder in
 * "filePath", it browses that folder instead and opens a tapped file in another app.
 */
public class ChooseFileActivity extends Activity {

	private TextView currentPathText;
	private ListView fileTree;
	/** The folder browsing started in; back_to_forward goes no higher. */
	private String rootPath;
	private String currentPath;
	private boolean isViewMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_file_view);

		((TextView) findViewById(R.id.activity_title)).setText(R.string.choose_file_titile);
		ImageView leftBtn = (ImageView) findViewById(R.id.imageLeftBtn);
		leftBtn.setImageResource(R.drawable.action_back);
		leftBtn.setOnClickListener(new OnClickFinishListener());
		leftBtn.setVisibility(View.VISIBLE);

		// Any other source, or none, gives pick mode.
		isViewMode = "selectFile".equals(getIntent().getStringExtra("source"));
		if (isViewMode) {
			// In view mode browsing stays inside the caller's folder, since the up button stops at
			// rootPath.
			rootPath = getIntent().getStringExtra("filePath");
		} else {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

		currentPathText = (TextView) findViewById(R.id.current_path);
		fileTree = (ListView) findViewById(R.id.file_tree);
		fileTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is a name listed under currentPath; for example "a.pdf" in
				// "/sdcard/docs" gives "/sdcard/docs/a.pdf".
				File file = new File(currentPath, (String) parent.getItemAtPosition(position));
				if (file.isDirectory()) {
					showFolder(file.getAbsolutePath());
				} else if (isViewMode) {
					openFile(file);
				} else {
					Intent data = new Intent();
					data.putExtra("filePath", file.getAbsolutePath());
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});

		findViewById(R.id.back_to_forward).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File parent = new File(currentPath).getParentFile();
				// Up stops at rootPath and at the filesystem root, where getParentFile is null;
				// from "/sdcard/docs" with root "/sdcard" it goes to "/sdcard", and there it does
				// nothing.
				if (!new File(currentPath).equals(new File(rootPath)) && parent != null) {
					showFolder(parent.getAbsolutePath());
				}
			}
		});

		showFolder(rootPath);
	}

	/**
	 * Lists path; a folder that cannot be read shows as empty.
	 */
	private void showFolder(String path) {
		currentPath = path;
		currentPathText.setText(path);
		String[] items = new File(path).list();
		// File.list returns null when path is not a folder or cannot be read, so the adapter gets
		// an empty array instead.
		if (items == null) {
			items = new String[0];
		}
		fileTree.setAdapter(new FileAdapter(this, path, items));
	}

	private void openFile(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The type is derived from the file name alone.
		intent.setDataAndType(Uri.fromFile(file), AttachmentExtension.getMimeType(file.getName()));
		try {
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.no_app_for_this_file, Toast.LENGTH_SHORT).show();
		}
	}
}
