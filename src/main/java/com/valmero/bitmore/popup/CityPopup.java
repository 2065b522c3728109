package com.valmero.bitmore.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.valmero.bitmore.adapter.OnItemClickListener;
import com.valmero.bitmore.adapter.SingleChoiceAdapter;

import java.util.List;

/**
 * Plate province picker: the given abbreviations in a grid that slides up from the bottom of the
 * screen. A tap reports the choice and closes it; a tap outside closes it without a choice.
 */
public class CityPopup {
    private static final int COLUMNS = 8;

    private final Context context;
    private final OnCitySelectListener listener;
    private PopupWindow popupWindow;

    public CityPopup(Context context, OnCitySelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void show(List<String> items, View anchor) {
        // The keyboard of the plate field would cover the grid.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
        }

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setAdapter(new SingleChoiceAdapter(items, new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String province, int position) {
                popupWindow.dismiss();
                listener.onItemSelected(position, province);
            }
        }));

        popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the grid close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface OnCitySelectListener {
        void onItemSelected(int pos, String city);
    }
}
