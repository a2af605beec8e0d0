package com.bribezo.utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Applies the app theme and sets the layout the subclass names, so subclasses can look up their
 * views right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.onActivityCreatedSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
    }

    protected abstract int getLayoutResource();
}
