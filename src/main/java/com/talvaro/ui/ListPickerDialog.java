package com.talvaro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * A plain list dialog. With withNoneItem, noneText is put first and picking it reports position -1;
 * the other rows report their index in items.
 */
public class ListPickerDialog {

    public static void show(Activity activity, final ArrayList<String> items, final boolean withNoneItem, final String noneText, final OnItemPickedListener listener) {
        final ArrayList<String> rows = new ArrayList<String>();
        if (withNoneItem) {
            rows.add(noneText);
        }
        rows.addAll(items);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(rows.toArray(new String[rows.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int position = withNoneItem ? which - 1 : which;
                listener.onItemPicked(rows.get(which), position);
            }
        });
        builder.show();
    }

    public static interface OnItemPickedListener {
        void onItemPicked(String item, int position);
    }
}
