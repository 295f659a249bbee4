/*
 * Auto-complete field that checks its text against a list of allowed words and records the result
 * in isVaild. The inner Validator runs through performValidation, which is triggered when focus is
 * lost. checkingVaild is a manual check that sets isManualCheck while it runs and can replace the
 * text with the listed spelling. Two copies of the word list are kept: validWords is sorted for
 * binary search, while orgWords keeps the caller's order so getIndex returns positions in the
 * array that was passed in.
 */
package com.dravora;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.util.Arrays;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Sorted in place on each validation, so its order cannot be relied on.
     */
    public String[] validWords = null;
    /**
     * Keeps the caller's order for getIndex.
     */
    public String[] orgWords = null;
    /**
     * When both this and isManualCheck are false, isValid returns true and leaves isVaild
     * unchanged.
     */
    public boolean autoCheckVaild = true;
    public boolean isManualCheck = false;
    public boolean isVaild = false;

    class Validator implements android.widget.AutoCompleteTextView.Validator {
        public CharSequence fixText(CharSequence text) {
            return text;
        }

        public boolean isValid(CharSequence text) {
            boolean ret = true;
            if (autoCheckVaild || isManualCheck) {
                if (validWords != null
                        && !text.toString().equalsIgnoreCase("")) {
                    Arrays.sort(validWords);
                    // binarySearch compares case-sensitively: for the list {"Apple"}, the text
                    // "apple" gives a negative result and is marked invalid.
                    int result = Arrays.binarySearch(validWords, text.toString());
                    if (result >= 0) {
                        isVaild = true;
                    } else {
                        isVaild = false;
                        // A false result makes AutoCompleteTextView replace the text with
                        // fixText's output, which here is the same text.
                        ret = false;
                    }
                } else {
                    // Empty text or a missing word list counts as valid.
                    isVaild = true;
                }
            }
            return ret;
        }
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs,
                                      int defStyle) {
        super(context, attrs, defStyle);
        setValidator(new Validator());
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setValidator(new Validator());
        this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Moves the cursor to the start after a suggestion is picked.
                setSelection(0);
            }
        });
    }

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        setValidator(new Validator());
    }

    public void setVaildWords(String[] words) {
        if (words != null) {
            // Copies the input so later changes to the caller's array do not affect either list.
            orgWords = new String[words.length];
            System.arraycopy(words, 0, orgWords, 0, words.length);
            validWords = new String[words.length];
            System.arraycopy(words, 0, validWords, 0, words.length);
        } else {
            validWords = null;
            orgWords = null;
        }
    }

    /**
     * Case-insensitive linear search of orgWords; returns -1 when nothing matches or no list is
     * set.
     */
    public int getIndex() {
        int index = -1;
        String text = getText().toString();
        for (int i = 0; orgWords != null && i < orgWords.length; i++) {
            if (text.equalsIgnoreCase(orgWords[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    public void checkingVaild() {
        isVaild = false;
        isManualCheck = true;
        // Empty text counts as valid.
        if (getText().toString().equalsIgnoreCase("")) isVaild = true;

        int index = getIndex();
        if (getIndex() != -1) {
            // Replaces the text with the listed spelling, so "apple" becomes "Apple" for the list
            // {"Apple"}.
            setText(orgWords[index]);
            isVaild = true;
        }
        isManualCheck = false;
    }

    @Override
    public boolean enoughToFilter() {
        // Filtering runs for any text length, including empty text.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Gaining focus shows suggestions for the current text at once.
            performFiltering(getText(), 0);
            showDropDown();
        } else {
            // Losing focus runs the Validator.
            performValidation();
        }
    }
}
