/*
 * Shows a file browser dialog that starts at the top-level directory above external storage and
 * lets the user pick a file. FileListView is the dialog's content, and its click handler drives
 * FileListAdapter: row 0 goes up one level, a directory row opens that directory, and a file row
 * reports the file's absolute path through IDialogCallback and dismisses the dialog. The adapter
 * keeps the current directory and a sorted array of its children, leaving out names that start
 * with a dot and listing directories before files.
 */
package com.telsalor.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalor.app.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class FileChooserDialog extends Dialog {

    public FileChooserDialog(Context context, IDialogCallback callback) {
        super(context);
        this.callback = callback;
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().gravity = Gravity.TOP;
        // Must be assigned before the list view is built, because the adapter's icon fields read
        // this outer field when the adapter is constructed.
        this.context = context;
        this.setCancelable(true);
        this.setContentView(new FileListView(context));
    }

    private class FileListView extends ListView {

        public FileListView(Context context) {
            super(context);

            Drawable lineDrawable = getResources().getDrawable(R.drawable.divider);
            this.setDivider(lineDrawable);
            this.setDividerHeight(1);
            this.setDrawingCacheEnabled(true);
            this.setDrawingCacheQuality(ListView.DRAWING_CACHE_QUALITY_HIGH);

            filesAdapter = new FileListAdapter(context);
            this.setAdapter(filesAdapter);
            filesAdapter.notifyDataSetChanged();

            this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Row 0 is the current-folder header, so a click on it means "go up".
                    if (position == 0) {
                        filesAdapter.moveUp();
                    } else {
                        File f = (File)filesAdapter.getItem(position);
                        // The file may have been deleted since the listing was made; such clicks
                        // are ignored.
                        if (f == null || !f.exists()) return;
                        if (f.isDirectory()) {
                            filesAdapter.goTo(f.getAbsolutePath());
                        } else {
                            if (callback != null) {
                                callback.onValueSelected(f.getAbsolutePath());
                            }
                            FileChooserDialog.this.dismiss();
                        }
                    }

                }
            });
        }

    }

    /**
     * Keeps the current directory in currentDir and its visible children in files, which is never
     * null after initFilesList.
     */
    private class FileListAdapter extends BaseAdapter {

        private Drawable folderIcon = context.getResources().getDrawable(R.mipmap.folder);
        private Drawable parentFolderIcon = context.getResources().getDrawable(R.mipmap.folder_parent);
        private Drawable fileIcon = context.getResources().getDrawable(R.mipmap.file);

        private File[] files;

        private String currentDir = "";
        private String root = "";


        public void goTo(String path) {
            currentDir = path;
            initFilesList(path);
            notifyDataSetChanged();
        }

        public FileListAdapter(Context context) {
            // start at the top-level directory containing the external storage
            currentDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Cuts the path back to its first component. For example, /storage/emulated/0 becomes
            // /storage/emulated and then /storage, where the last '/' is at index 0 and the loop
            // stops. A path like /sdcard stays as it is.
            while(currentDir.lastIndexOf('/')>0) {
                currentDir = currentDir.substring(0, currentDir.lastIndexOf('/'));
            }

            // The upper limit for moveUp; browsing never goes above the starting directory.
            root = currentDir;

            initFilesList(currentDir);
        }

        @Override
        public int getCount() {
            // One extra row for the header, so even an empty directory shows a single row.
            return files.length + 1;
        }

        @Override
        public Object getItem(int i) {
            // Position 0 returns the current directory.
            return  i == 0 ? new File(getCurrentFolder()) : files[i - 1];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.dialog_list_row, null);
            }

            view.setBackgroundColor(Color.WHITE);

            ImageView fileImage = (ImageView)view.findViewById(R.id.imgLeft);
            TextView txtFileName = (TextView)view.findViewById(R.id.txtFileName);

            txtFileName.setTextColor(Color.BLACK);

            // The header row shows the full current path in bold rather than a child's name.
            if (i == 0) {
                fileImage.setImageDrawable(parentFolderIcon);
                txtFileName.setTypeface(Typeface.DEFAULT_BOLD);
                txtFileName.setText(getCurrentFolder());
            } else if (files[i - 1].isDirectory()) {
                fileImage.setImageDrawable(folderIcon);
                txtFileName.setTypeface(Typeface.DEFAULT);
                txtFileName.setText(files[i - 1].getName());
            } else {
                fileImage.setImageDrawable(fileIcon);
                txtFileName.setTypeface(Typeface.DEFAULT);
                txtFileName.setText(files[i - 1].getName());
            }

            return view;
        }

        private String getCurrentFolder() {
            return currentDir;
        }

        /**
         * File.listFiles returns null when the path is not a readable directory, and that case
         * also ends with an empty array, so the rest of the adapter never has to check for null.
         */
        private void initFilesList(String dir) {
            File f = new File(dir);

            if (!f.exists()) {
                files = new File[0];
            } else {
                files = f.listFiles(new FileListFilter());
            }

            if (files != null) {
                Arrays.sort(files, new FileListComparator());
            } else {
                files = new File[0];
            }
        }

        /**
         * Drops the last path component, for example /storage/emulated becomes /storage. Does
         * nothing at the root.
         */
        public void moveUp() {
            if (!this.root.equals(this.currentDir)) {
                this.currentDir = this.currentDir.substring(0,this.currentDir.lastIndexOf("/"));
                this.initFilesList(this.currentDir);
                this.notifyDataSetChanged();
            }
        }
    }

    private class FileListFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            // Leaves out hidden entries, meaning names that start with a dot.
            return (file!=null && file.getName()!=null && !file.getName().startsWith("."));
        }
    }

    private class FileListComparator implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Puts directories before files, and orders entries of the same kind by lowercased
            // name. For example, directories "Music" and "alarms" and the file "a.txt" sort as
            // alarms, Music, a.txt.
            return f1.isFile() && f2.isDirectory()
                    ? 1
                    : f2.isFile() && f1.isDirectory()
                        ? -1
                        : f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase());
        }
    }

    /**
     * May be null; the click handler checks it before reporting a chosen file.
     */
    private IDialogCallback callback;
    private FileListAdapter filesAdapter;
    private Context context;

}
