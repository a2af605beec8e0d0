/*
 * Shows a three-column grid of categories and opens ChisteActivity for the one tapped, passing its
 * name as the "category" extra. The menu opens the same activity for favorites or for a typed
 * search, or opens SettingsActivity. On creation it reads the stored theme value and asks for the
 * accounts permission on API 23 and later. onRequestPermissionsResult may offer the user a second
 * request. onResume compares the stored theme with the value read at creation and restarts the
 * activity when they differ. The layout comes from the getLayoutResource override of AdActivity.
 */
package com.bribezo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bribezo.adapters.CategoryAdapter;
import com.bribezo.utils.AdActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AdActivity {
    /**
     * The same key is used by SettingsFragment's PREFERENCE_THEME, so a theme picked there is what
     * onResume sees here; the two strings must stay equal.
     */
    private static final String PREFERENCE_THEME = "themeColor";
    /**
     * Sent with requestPermissions and matched in onRequestPermissionsResult; any int works as
     * long as both places use this constant.
     */
    private static final int MY_PERMISSIONS_ACCOUNT = 150;

    private RecyclerView recyclerView;
    /**
     * Theme value captured once per instance in onCreate and only compared afterwards, never
     * updated.
     */
    private String theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including the restart triggered from onResume, but asks only for
        // what is not yet granted.
        initPermissions();
        initRecycler();
        // The light string resource is the default both here and in onResume, so a first run with
        // nothing stored reads the same value twice and does not restart.
        theme = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREFERENCE_THEME, getResources().getString(R.string.light));

        if (getSupportActionBar() != null) {
            // This is the top-level screen, so the up arrow is hidden and its indicator cleared.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
    }

    @Override
    protected void onResume() {
        // A case-insensitive compare, so "Light" against "light" does not restart, while "light"
        // against "dark" finishes this instance and starts a new one whose onCreate reads the new
        // value.
        if (!theme.equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(this)
                .getString(PREFERENCE_THEME, getResources().getString(R.string.light)))) {
            finish();
            startActivity(new Intent(this, getClass()));
        }
        // Called on both paths; the framework requires super.onResume even when the activity has
        // just called finish.
        super.onResume();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.main_activity;
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Declares that item changes do not alter the RecyclerView's own size, which lets it skip
        // a full relayout on adapter updates.
        recyclerView.setHasFixedSize(true);
        setRecyclerAdapter();
        // Three columns per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setRecyclerAdapter() {
        final CategoryAdapter adapter = new CategoryAdapter(this);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Maps the tapped item view back to its index in the adapter, which getItem then
                // uses to find the category.
                int pos = recyclerView.getChildAdapterPosition(v);
                String category = adapter.getItem(pos).getName();
                Intent intent = new Intent(MainActivity.this, ChisteActivity.class);
                // ChisteActivity receives the category name under "category"; the search path
                // sends "search" instead.
                intent.putExtra("category", category);
                startActivity(intent);
                ((BribezoApplication) getApplication()).incrementClicksCounter();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        boolean performed = true;
        // performed stays true for the three handled items; any other id goes to the superclass,
        // for example home or up.
        switch (item.getItemId()) {
            case R.id.favorites:
                Intent intent = new Intent(this, ChisteActivity.class);
                // Favorites reuse ChisteActivity, with the favoritos string resource sent as if it
                // were a category name.
                intent.putExtra("category", getResources().getString(R.string.favoritos));
                startActivity(intent);
                ((BribezoApplication) getApplication()).incrementClicksCounter();
                break;
            case R.id.action_search:
                // The search dialog has no positive text set here; the input callback starts
                // ChisteActivity with the typed text. Unlike the category and favorites paths,
                // search does not call incrementClicksCounter.
                new MaterialDialog.Builder(this)
                        .title(R.string.dialog_search_title)
                        .negativeText(R.string.cancel)
                        .theme(Theme.LIGHT)
                        .widgetColorRes(R.color.colorPrimaryDark)
                        .negativeColorRes(R.color.primary_red)
                        .positiveColorRes(R.color.colorPrimaryDark)
                        .inputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT)
                        .input(R.string.dialog_search_hint, R.string.blank, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                Intent searchIntent = new Intent(MainActivity.this, ChisteActivity.class);
                                searchIntent.putExtra("search", input.toString());
                                startActivity(searchIntent);
                            }
                        }).show();
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                // Returns whatever the superclass reports for items not handled here.
                performed = super.onOptionsItemSelected(item);
                break;
        }
        return performed;
    }

    private void initPermissions() {
        // Runtime permission checks exist only from API 23; older versions skip this method's body
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String accountsPermission = android.Manifest.permission.GET_ACCOUNTS;
            int hasAccountsPermission = checkSelfPermission(accountsPermission);
            // Collects only the permissions not yet granted; when the list is empty no request is
            // made and no dialog appears.
            List<String> permissions = new ArrayList<>();

            if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(accountsPermission);
            }

            if (!permissions.isEmpty()) {
                // Converts the list to the array form that requestPermissions takes, using
                // MY_PERMISSIONS_ACCOUNT so the result comes back to the matching case below.
                String[] params = permissions.toArray(new String[permissions.size()]);
                requestPermissions(params, MY_PERMISSIONS_ACCOUNT);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Mirrors the guard in initPermissions; on older versions only the superclass handles the
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (requestCode) {
                case MY_PERMISSIONS_ACCOUNT: {
                    // permissions and grantResults are parallel arrays indexed together; when the
                    // request is interrupted both are empty and the loop does nothing.
                    for (int i = 0; i < permissions.length; i++) {
                        final String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            // The rationale check is false once the user has chosen not to be
                            // asked again, so in that case no dialog is shown and the denial
                            // stands.
                            boolean showRationale = shouldShowRequestPermissionRationale(permission);

                            if (showRationale) {
                                String areYouSure = getResources().getString(R.string.are_you_sure_denied_permission);
                                String content = getResources().getString(R.string.permission_accounts_denied);
                                // The positive "i_am_sure" button has no callback and just closes
                                // the dialog, accepting the denial. The negative "change" button
                                // asks again for this one permission, and that result comes back
                                // to this method.
                                new MaterialDialog.Builder(this)
                                        .title(R.string.permission_denied)
                                        .content(content + areYouSure)
                                        .positiveText(R.string.i_am_sure)
                                        .negativeText(R.string.change)
                                        .theme(Theme.LIGHT)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            // requestPermissions needs API 23; this dialog is only
                                            // built inside the SDK check above.
                                            @TargetApi(Build.VERSION_CODES.M)
                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                requestPermissions(new String[]{permission}, MY_PERMISSIONS_ACCOUNT);
                                                super.onNegative(dialog);
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                    break;
                }
            }

            // The superclass is called for every request code, after this handler's own checks.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
