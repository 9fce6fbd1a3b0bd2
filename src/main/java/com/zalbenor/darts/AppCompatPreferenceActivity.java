/*
 * Lets a PreferenceActivity use AppCompat features by sending content views, menu inflation, the
 * action bar, title changes and lifecycle callbacks to one AppCompatDelegate. The delegate is
 * created lazily, on the first call that needs it, and owns the content view hierarchy. Subclasses
 * call setContentView and getSupportActionBar as usual and get the AppCompat versions. onCreate
 * must install the delegate's view factory before any view is inflated.
 */
package com.zalbenor.darts;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

	 // 内置支持库
    private AppCompatDelegate delegate;

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

   
	public ActionBar getSupportActionBar () {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public MenuInflater getMenuInflater () {
        return getDelegate().getMenuInflater();
    }



    /**
     * Creates the delegate on first use with no callback. Every other method goes through here and
     * never reads the field directly, so it does not matter which override the framework calls
     * first.
     */
    private AppCompatDelegate getDelegate () {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    @Override
    public void invalidateOptionsMenu () {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        // The framework's own handling runs first, then the delegate updates its views for the new
        // configuration.
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate (Bundle bundle) {
        // AppCompat needs its view factory installed before delegate.onCreate and super.onCreate;
        // otherwise widgets inflated later would not get AppCompat behaviour.
        getDelegate().installViewFactory();
        getDelegate().onCreate(bundle);
        super.onCreate(bundle);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop () {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged (CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Keeps the support action bar title in step with the activity title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView (int layoutResID) {
        // All three setContentView overloads route through the delegate, so the content is placed
        // inside AppCompat's decor and not PreferenceActivity's own.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView (View view) {
        getDelegate().setContentView(view);
    }

	@Override
	public void setContentView (View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
	

}
