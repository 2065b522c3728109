/*
 * Builds and shows one of four dialog layouts on a single Dialog held by the builder: a centered
 * alert with title, message and up to two buttons, a transparent loading panel, a bottom sheet
 * list, or a layout supplied by the caller. Choosing a style with build or setStyle inflates that
 * layout and creates a new Dialog, so it must happen before the other setters. The setters write
 * into the views of the layout created last and record which parts were set. show then uses those
 * records: for NORMAL it reveals the chosen title, message and buttons, for BOTTOM it refreshes
 * the list, and in every case it shows the dialog. Each click handler installed here runs the
 * caller's listener and then dismisses the dialog.
 */
package com.c.alert;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlertDialogBuilder {

    /**
     * Root panel of the NORMAL layout, sized from the display width when that layout is created.
     */
    private LinearLayout layoutBg;
    private LinearLayout loadingBg;
    private TextView tipView;         //loading提示文本

    private TextView titleView;       //标题
    private TextView messageView;     //标准对话框内容
    private Button positiveButton;    //确定按钮
    private Button negativeButton;    //取消按钮

    private RecyclerView recyclerView;      //底部对话框列表
    private TextView cancelView;            //底部对话框取消单独文本按钮
    private AlertItemAdapter adapter;
    /**
     * Null until a BOTTOM layout is created, so the add methods do nothing before then; the
     * adapter holds this same list instance.
     */
    private List<AlertItem> items;

    private Context context;
    /**
     * A new Dialog replaces this one whenever a layout is created, so settings such as
     * cancelability must be applied after the style is chosen.
     */
    private Dialog dialog;
    private Display display;
    private View dividerLine;

    private View customView;                //自定义view

    /**
     * These flags are read only by applyButtons during show for the NORMAL style, and nothing here
     * ever sets them back to false.
     */
    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    /**
     * Defaults to NORMAL, but no view or dialog exists until build or setStyle runs, and show
     * needs a dialog.
     */
    private Style style = Style.NORMAL;

    /**
     * Caches the default display so each layout creator can size its panel from the display width.
     */
    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Creates the NORMAL layout but leaves the stored style as it is, so show applies NORMAL
     * handling only while style is still NORMAL.
     */
    public AlertDialogBuilder build() {
        createNormalView();
        return this;
    }

    public AlertDialogBuilder setStyle(Style style) {
        this.style = style;
        // CUSTOM_DIALOG reaches default and creates nothing; it needs the overload that takes a
        // layout resource.
        switch (style) {
            case NORMAL:
                createNormalView();
                break;
            case PROGRESS:
                createProgressView();
                break;
            case BOTTOM:
                createBottomView();
                break;
            default:
                break;
        }
        return this;
    }

    public AlertDialogBuilder setStyle(Style style, int layoutResID) {
        this.style = style;
        // Any other style is stored but no view is created, so the previous dialog stays in place.
        if (Style.CUSTOM_DIALOG == style) {
            createCustomView(layoutResID);
        }
        return this;
    }

    /**
     * Starts with every part hidden; applyButtons later reveals only the parts that were set.
     */
    private void createNormalView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert, null);
        layoutBg = view.findViewById(R.id.lLayout_bg);
        titleView = view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);
        messageView = view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        dividerLine = view.findViewById(R.id.v_line);
        dividerLine.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The panel is 85% of the display width, e.g. a 1080-pixel display gives (int)(1080 *
        // 0.85) = 918 pixels.
        layoutBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Loading panel at 40% of the display width, e.g. 432 pixels on a 1080-pixel display.
     */
    private void createProgressView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_loading, null);
        tipView = view.findViewById(R.id.tipTextView);
        loadingBg = view.findViewById(R.id.dialog_loading_bg);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // A transparent window background and zero dim leave only the panel visible over the
        // screen behind it.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setDimAmount(0f);
        loadingBg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.4), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void createBottomView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_bottom, null);
        // A minimum width equal to the display width makes the sheet span the screen.
        view.setMinimumWidth(display.getWidth());
        recyclerView = view.findViewById(R.id.rv_content);
        cancelView = view.findViewById(R.id.txt_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each creation makes a new list and adapter, so items added before this point are dropped
        // and a listener set earlier is not on the new adapter.
        items = new ArrayList<>();
        adapter = new AlertItemAdapter(context, items);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.alert_line));
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom-left gravity with zero offsets keeps the sheet flush with the lower edge of the
        // screen.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
    }

    /**
     * The window fills the screen, with no background and no dim, so the caller's layout decides
     * everything that is visible.
     */
    private void createCustomView(int layoutResID) {
        customView = LayoutInflater.from(context).inflate(layoutResID, null);
        dialog = new Dialog(context, R.style.CustomDialogStyle);
        dialog.setContentView(customView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setDimAmount(0f);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Passes the inflated custom view and the dialog to the caller for wiring; customView is null
     * unless the CUSTOM_DIALOG style was set.
     */
    public AlertDialogBuilder customize(CustomViewInitializer initializer) {
        initializer.initialize(customView, dialog);
        return this;
    }

    /**
     * Does nothing until a PROGRESS layout has been created; null text is shown as empty.
     */
    public AlertDialogBuilder setLoadingText(String msg) {
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(msg == null ? "" : msg);
        }
        return this;
    }

    public AlertDialogBuilder hideLoadingText() {
        if (tipView != null) {
            tipView.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Always records the flag for applyButtons; the text goes to the current title view, with null
     * shown as empty.
     */
    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        if (titleView != null) {
            titleView.setText(title == null ? "" : title);
        }
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        hasMessage = true;
        if (messageView != null) {
            messageView.setText(message == null ? "" : message);
        }
        return this;
    }

    /**
     * Affects only the current Dialog, which is replaced if the style is chosen again.
     */
    public AlertDialogBuilder setCancelable(boolean canCancel) {
        dialog.setCancelable(canCancel);
        return this;
    }

    public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Null or empty text falls back to the default label. positiveButton is used without a null
     * check, so a NORMAL layout must exist first.
     */
    public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
        hasPositive = true;
        positiveButton.setText(TextUtils.isEmpty(text) ? "确定" : text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Same as the labelled variant, but always uses the default label.
     */
    public AlertDialogBuilder setPositiveButton(final View.OnClickListener listener) {
        hasPositive = true;
        positiveButton.setText("确定");
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Skips the view work when no NORMAL layout exists, but still records the flag.
     */
    public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
        hasNegative = true;
        if (negativeButton != null) {
            negativeButton.setText(TextUtils.isEmpty(text) ? "取消" : text);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    public AlertDialogBuilder setNegativeButton(final View.OnClickListener listener) {
        hasNegative = true;
        if (negativeButton != null) {
            negativeButton.setText("取消");
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Called once per show for the NORMAL style. The four combinations of the positive and
     * negative flags are mutually exclusive, so exactly one button branch below applies.
     */
    private void applyButtons() {
        if (titleView != null) {
            if (hasTitle) {
                titleView.setVisibility(View.VISIBLE);
            }
        }
        if (messageView != null) {
            if (hasMessage) {
                messageView.setVisibility(View.VISIBLE);
            }
        }
        if (positiveButton != null) {
            // With no button configured, the alert still gets a default positive button that only
            // dismisses, so it can always be closed.
            if (!hasPositive && !hasNegative) {
                positiveButton.setText("确定");
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setBackgroundResource(R.drawable.alert_btn_bottom_selector);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
        // Both buttons share the row, using left and right backgrounds with the divider between
        // them.
        if (positiveButton != null && negativeButton != null && dividerLine != null) {
            if (hasPositive && hasNegative) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setBackgroundResource(R.drawable.alert_btn_right_selector);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setBackgroundResource(R.drawable.alert_btn_left_selector);
                dividerLine.setVisibility(View.VISIBLE);
            }
        }
        // A single button takes the full-width bottom background.
        if (positiveButton != null) {
            if (hasPositive && !hasNegative) {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setBackgroundResource(R.drawable.alert_btn_bottom_selector);
            }
        }
        if (negativeButton != null) {
            if (!hasPositive && hasNegative) {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setBackgroundResource(R.drawable.alert_btn_bottom_selector);
            }
        }
    }


    /**
     * Wraps the caller's listener so that choosing a row also dismisses the dialog. Does nothing
     * before a BOTTOM layout exists, and creating BOTTOM again replaces the adapter.
     */
    public AlertDialogBuilder setOnItemClickListener(final OnItemClickListener listener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(new AlertItemAdapter.OnAdapterItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {
                    listener.onItemClick(itemView, position);
                    dialog.dismiss();
                }
            });
        }
        return this;
    }

    /**
     * Ignored before a BOTTOM layout exists, because items is null until then.
     */
    public AlertDialogBuilder addItem(String text, int style) {
        if (items != null) {
            items.add(new AlertItem(text, style));
        }
        return this;
    }

    public AlertDialogBuilder addDefaultItem(String text) {
        if (items != null) {
            items.add(new AlertItem(text, 0));
        }
        return this;
    }

    /**
     * menuItems itself must not be null, unlike in addItemList, which skips a null list; each
     * entry gets style 0.
     */
    public AlertDialogBuilder addItems(String[] menuItems) {
        if (items != null) {
            for (String text : menuItems) {
                items.add(new AlertItem(text, 0));
            }
        }
        return this;
    }

    public AlertDialogBuilder addItemList(List<AlertItem> menuItems) {
        if (items != null && menuItems != null) {
            for (AlertItem item : menuItems) {
                items.add(item);
            }
        }
        return this;
    }

    /**
     * An empty list is not refreshed. The adapter reads the shared list, so items added after the
     * layout was created appear once this runs.
     */
    private void notifyItems() {
        if (items != null && items.size() > 0) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * PROGRESS and CUSTOM_DIALOG need no preparation and go straight to showing.
     */
    public void show() {
        switch (style) {
            case NORMAL:
                applyButtons();
                break;
            case BOTTOM:
                notifyItems();
                break;
            default:
                break;
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface CustomViewInitializer {
        void initialize(View customView, Dialog dialog);
    }

    /**
     * CUSTOM_DIALOG takes effect only through the two-argument setStyle.
     */
    public enum Style {NORMAL, PROGRESS, BOTTOM, CUSTOM_DIALOG}

}
