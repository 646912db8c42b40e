package com.poc.justamap;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the app's activities. HtmlLoader hands the body of each reply to handleResponse,
 * on the UI thread.
 */
public abstract class BaseActivity extends FragmentActivity {

    public abstract void handleResponse(String response);
}
