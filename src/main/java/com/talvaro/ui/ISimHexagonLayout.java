package com.talvaro.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talvaro.api.model.MenuButton;

import java.util.ArrayList;

/**
 * Home menu: one hexagon per menu button, in the rows of the button list. Rows overlap by a fifth
 * of their height and every odd row is shifted right by half a cell, so the hexagons interlock.
 * A cell shows the button's name and, for an http(s) icon, the icon above it; a tap reports the
 * button to onEntryClick. The button whose btnType is "weather" is the weather cell instead: it
 * shows the weather region with the temperature and icon (or "--" after an error), and a tap
 * reports it to onWeatherClick.
 *
 * Sizes: padding p = 5dp, row height h = (height - 2p) / 5, cell width h * 174 / 200 (smaller
 * when the widest row would not fit the width).
 */
public class ISimHexagonLayout extends ViewGroup {
    private static final String WEATHER_BUTTON_TYPE = "weather";

    private HexagonListener listener;
    // row and column of each child, in child order
    private ArrayList<int[]> cellPlaces = new ArrayList<int[]>();
    private int columnCount;
    private int padding;
    private int rowHeight;
    private int cellWidth;

    private TextView weatherCell;
    private String weatherRegion = "";
    private String weatherText = "";
    private int weatherIconRes;

    public ISimHexagonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    }

    public void setHexagonListener(HexagonListener listener) {
        this.listener = listener;
    }

    /**
     * Removes all cells. The weather values are kept for the next button list.
     */
    public void reset() {
        removeAllViews();
        cellPlaces.clear();
        columnCount = 0;
        weatherCell = null;
    }

    /**
     * Null rows stay empty rows; null buttons are left out.
     */
    public void setHexagonButtonList(ArrayList<ArrayList<MenuButton>> buttonList) {
        if (buttonList == null) {
            return;
        }
        for (int row = 0; row < buttonList.size(); row++) {
            ArrayList<MenuButton> buttons = buttonList.get(row);
            if (buttons == null) {
                continue;
            }
            columnCount = Math.max(columnCount, buttons.size());
            for (int column = 0; column < buttons.size(); column++) {
                MenuButton button = buttons.get(column);
                if (button != null) {
                    addView(createCell(button));
                    cellPlaces.add(new int[]{row, column});
                }
            }
        }
    }

    public void setWeather(double temperature, int iconRes) {
        weatherText = Math.round(temperature) + "\u00B0";
        weatherIconRes = iconRes;
        updateWeatherCell();
    }

    public void setWeatherRegion(String region) {
        weatherRegion = region;
        updateWeatherCell();
    }

    public void showWeatherError() {
        weatherText = "--";
        weatherIconRes = 0;
        updateWeatherCell();
    }

    private TextView createCell(final MenuButton button) {
        final TextView cell = new TextView(getContext());
        cell.setBackgroundDrawable(createHexagon());
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(0xff333333);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cell.setMaxLines(3);

        if (WEATHER_BUTTON_TYPE.equalsIgnoreCase(button.btnType)) {
            weatherCell = cell;
            updateWeatherCell();
            cell.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    listener.onWeatherClick(button);
                }
            });
        } else {
            cell.setText(button.name);
            if (button.icon != null && button.icon.startsWith("http")) {
                final int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                Target iconTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable icon = new BitmapDrawable(getResources(), bitmap);
                        icon.setBounds(0, 0, iconSize, iconSize);
                        cell.setCompoundDrawables(null, icon, null, null);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // Picasso keeps targets only weakly, so the cell holds it.
                cell.setTag(iconTarget);
                Picasso.with(getContext()).load(button.icon).into(iconTarget);
            }
            cell.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    listener.onEntryClick(button);
                }
            });
        }
        return cell;
    }

    // pointy-top hexagon filling the cell
    private Drawable createHexagon() {
        Path path = new Path();
        path.moveTo(87, 0);
        path.lineTo(174, 50);
        path.lineTo(174, 150);
        path.lineTo(87, 200);
        path.lineTo(0, 150);
        path.lineTo(0, 50);
        path.close();
        ShapeDrawable hexagon = new ShapeDrawable(new PathShape(path, 174, 200));
        hexagon.getPaint().setColor(0xccffffff);
        return hexagon;
    }

    private void updateWeatherCell() {
        if (weatherCell != null) {
            weatherCell.setText(weatherText.length() > 0 ? weatherRegion + "\n" + weatherText : weatherRegion);
            weatherCell.setCompoundDrawablesWithIntrinsicBounds(0, weatherIconRes, 0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        rowHeight = (height - padding - padding) / 5;
        cellWidth = rowHeight * 174 / 200;
        // the widest row plus half a cell for the shifted rows must fit the width
        if (columnCount > 0 && cellWidth * (2 * columnCount + 1) / 2 > width - padding - padding) {
            cellWidth = (width - padding - padding) * 2 / (2 * columnCount + 1);
            rowHeight = cellWidth * 200 / 174;
        }

        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(rowHeight, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rowStep = rowHeight - rowHeight * 40 / 200;
        for (int i = 0; i < getChildCount(); i++) {
            int row = cellPlaces.get(i)[0];
            int column = cellPlaces.get(i)[1];
            int left = padding + column * cellWidth + (row % 2 == 1 ? cellWidth / 2 : 0);
            int top = padding + row * rowStep;
            getChildAt(i).layout(left, top, left + cellWidth, top + rowHeight);
        }
    }

    public static interface HexagonListener {
        void onEntryClick(MenuButton mButton);

        void onWeatherClick(MenuButton mButton);
    }
}
