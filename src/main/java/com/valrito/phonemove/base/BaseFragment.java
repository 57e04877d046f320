/*
 * On every onCreateView, sets app, inflates the layout from setLayoutResourceID without attaching
 * it, then calls setUpView and then setUpData. Data setup therefore always runs after the views
 * have been found, and app stays null until the view is first created.
 */
package com.valrito.phonemove.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valrito.phonemove.app.MyApp;

/**
 * Fragment 基类：创建视图时依次调用 setLayoutResourceID、setUpView、setUpData。
 */
public abstract class BaseFragment extends Fragment {
    protected MyApp app;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = (MyApp) requireActivity().getApplication();
        View view = inflater.inflate(setLayoutResourceID(), container, false);
        setUpView(view);
        setUpData();
        return view;
    }

    protected abstract int setLayoutResourceID();

    protected abstract void setUpView(View view);

    protected abstract void setUpData();
}
