package com.talvaro.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the title of the chosen item, or the controller's default text when nothing is chosen. A
 * click opens a list of the items (title and subtitle from the controller); picking one makes it
 * the choice and reports it to onItemSelected. setChoice changes the choice without reporting it.
 */
public class ChoiceSpinner extends TextView {
    private List<?> contentList;
    private ChoiceSpinnerController controller;
    private int choiceIndex = -1;

    public ChoiceSpinner(Context context) {
        super(context);
        init();
    }

    public ChoiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showList();
            }
        });
    }

    public void setContentList(List<?> contentList) {
        this.contentList = contentList;
        updateText();
    }

    public void setChoiceSpinnerController(ChoiceSpinnerController controller) {
        this.controller = controller;
        updateText();
    }

    /**
     * -1 clears the choice.
     */
    public void setChoice(int index) {
        choiceIndex = index;
        updateText();
    }

    public int getChoiceIndex() {
        return choiceIndex;
    }

    /**
     * The chosen item, or null when nothing (or nothing in the current list) is chosen.
     */
    public Object getChoiceObject() {
        if (contentList == null || choiceIndex < 0 || choiceIndex >= contentList.size()) {
            return null;
        }
        return contentList.get(choiceIndex);
    }

    private void updateText() {
        if (controller != null) {
            Object choice = getChoiceObject();
            setText(choice != null ? controller.getTitle(choice) : controller.getDefaultText());
        }
    }

    private void showList() {
        if (contentList == null || contentList.size() == 0) {
            return;
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Object item : contentList) {
            Map<String, String> row = new HashMap<String, String>();
            row.put("title", controller.getTitle(item));
            row.put("subtitle", controller.getSubtitle(item));
            rows.add(row);
        }
        SimpleAdapter adapter = new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "subtitle"}, new int[]{android.R.id.text1, android.R.id.text2});

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setChoice(which);
                controller.onItemSelected(which, contentList.get(which));
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                controller.onHide();
            }
        });
        dialog.show();
        controller.onShow();
    }

    public static interface ChoiceSpinnerController {
        String getTitle(Object object);

        String getSubtitle(Object object);

        String getDefaultText();

        void onItemSelected(int index, Object object);

        void onShow();

        void onHide();
    }
}
