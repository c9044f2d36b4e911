/*
 * Builds the backup file list as one flat list of String headers and DataItems: the manual
 * folder's section comes first, then the auto folder's, and each header is followed by its files
 * newest first. getDataListAdapter wraps that list in an ArrayAdapter created once. Its getView
 * draws headers as separators and DataItems as name and size rows, and its isEnabled makes headers
 * unclickable.
 */
package com.garmerex.carkeeper.backup;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garmerex.carkeeper.R;
import com.garmerex.carkeeper.Utitily;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataListAdapter {

    private Context context;
    private Resources resources;

    /**
     * Mixed list of header Strings and DataItems in display order; getView and isEnabled tell them
     * apart by type.
     */
    private List<Object> listObjects = new ArrayList<Object>();

    DataGroupListAdapter groupListAdapter;

    public DataListAdapter(Context context) {
        this.context = context;
        resources = context.getResources();

        initDatas();
    }

    public ArrayAdapter<Object> getDataListAdapter() {
        if (null == groupListAdapter) {
            groupListAdapter = new DataGroupListAdapter(context, listObjects);
        }

        return groupListAdapter;
    }

    private void initDatas() {
        // The header reads the localized label, a dash and the relative folder, e.g. the
        // backup_manual text followed by " - carkeeper/manual/" where the separator is /.
        String path = Utitily.APP_PATH + File.separator + "manual"
                + File.separator;
        path = resources.getString(R.string.backup_manual) + " - " + path;
        addFolder("manual", path);

        path = Utitily.APP_PATH + File.separator + "auto"
                + File.separator;
        path = resources.getString(R.string.backup_auto) + " - " + path;
        addFolder("auto", path);
    }

    /**
     * Adds nothing, not even the header, when the folder is missing or holds no .iche files;
     * listFiles returns null if the directory can't be read.
     */
    private void addFolder(String folder, String header) {
        String pathName = Utitily.getAppPath() + folder;
        File fileDir = new File(pathName);
        if (!fileDir.isDirectory() || !fileDir.exists()) {
            return;
        }

        File[] files = fileDir.listFiles(new DataFilter());
        if (files == null || files.length <= 0) {
            return;
        }

        listObjects.add(header);
        List<DataItem> items = new ArrayList<DataItem>();
        for (int i = 0; i < files.length; i++) {
            DataItem item = new DataItem(files[i], resources);
            items.add(item);
        }

        Collections.sort(items);

        for (DataItem item : items) {
            listObjects.add(item);
        }
    }

    private class DataGroupListAdapter extends ArrayAdapter<Object> {

        public DataGroupListAdapter(Context context, List<Object> objects) {
            // getView is overridden, so rows are inflated there and this resource id isn't used
            // for them.
            super(context, 0, objects);
        }

        @Override
        public boolean isEnabled(int position) {
            Object obj = getItem(position);
            if (obj instanceof String) {
                return false; // Header is unselectable
            } else {
                return super.isEnabled(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TextView textView = null;

            Object obj = getItem(position);
            // An object that is neither a String nor a DataItem falls through and returns
            // convertView unchanged.
            if (obj instanceof String) { // Header view
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.restore_data_list_sparator, null);

                textView = (TextView) view
                        .findViewById(R.id.list_separator_text);
                textView.setText((String) obj);
            } else if (obj instanceof DataItem) {
                DataItem item = (DataItem) obj;
                view = LayoutInflater.from(getContext()).inflate(
                        R.layout.restore_data_list_item, null);

                textView = (TextView) view.findViewById(R.id.data_list_item_name);
                textView.setText(item.getName());

                textView = (TextView) view.findViewById(R.id.data_list_item_size);
                textView.setText(item.getSize());
            }

            return view;
        }

    }
}
