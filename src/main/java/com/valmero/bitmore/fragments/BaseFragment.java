package com.valmero.bitmore.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.valmero.bitmore.utils.http.LoadingDialog;

import de.greenrobot.event.EventBus;

/**
 * Subclasses inflate their view in onCreateView; once it exists the setup hooks run in this
 * order: bindViews and initView (look up views), initData, initListeners and setListeners,
 * initViews, then registerEventBusIfNeeded and loadData. A subclass that handles EventBus events
 * sets useEventBus in one of the hooks before that; it is unregistered with its view.
 */
public abstract class BaseFragment extends Fragment {
    protected boolean useEventBus = false;
    protected int pageIndex = 1;
    protected int pageSize = 10;

    private LoadingDialog loadingDialog;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initView(view);
        initData();
        initListeners();
        setListeners();
        initViews();
        registerEventBusIfNeeded();
        loadData();
    }

    protected void bindViews(View view) {
    }

    protected void initView(View view) {
    }

    protected void initData() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    protected void registerEventBusIfNeeded() {
        if (useEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        hideLoading();
        super.onDestroyView();
    }

    /**
     * Called when a pager makes this page the visible one, or when the fragment is shown again.
     */
    protected void onVisible() {
    }

    /**
     * Called when a pager moves away from this page, or when the fragment is hidden.
     */
    protected void onInvisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            if (getActivity() == null) {
                return;
            }
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.showLoading();
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.hideLoading();
        }
    }

    protected void navigateTo(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }
}
