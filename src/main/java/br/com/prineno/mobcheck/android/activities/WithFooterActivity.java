/*
 * Base activity for screens that share a footer and a slide-up menu: it fills the footer with the
 * endpoint URL and the logged user name, re-checks server connectivity on create, on the URL
 * long-click and on every connectivity broadcast, and then restyles the footer for the online or
 * offline state. Connectivity results flow through AsyncExecutor into hideElements, which is the
 * only method that switches footer items between enabled and dimmed. Subclasses pass their layout
 * to the constructor, and that layout must contain every view id this class looks up, except
 * menu_qrcode. The public onClick methods take a single View, the signature a layout's
 * android:onClick attribute requires.
 */
package br.com.prineno.mobcheck.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.Preferences;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.endpoint.EndpointConnection;
import br.com.prineno.mobcheck.utils.SoftKeyboard;

import com.muddzdev.styleabletoast.StyleableToast;

public abstract class WithFooterActivity extends HandledActivity {

    private static final String LOG_TAG = WithFooterActivity.class.getName();
    private static final String SHARE_TYPE = "text/plain";
    private static final String SHARE_URL = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the activity is
     * in the foreground. Each broadcast triggers a fresh status check, and its boolean result is
     * handed to hideElements.
     */
    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AsyncExecutor.of(() -> EndpointConnection.getConnectivityStatus(context)).execute(WithFooterActivity.this::hideElements);
        }
    };
    protected WithFooterActivity(int layout) {
        super(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL shown here is temporary: once getConnectionStatus at the end of onCreate gets
        // its result, hideElements replaces it with the version text or the offline text.
        TextView menuUrlTitle = findViewById(R.id.menu_url_title);
        menuUrlTitle.setText(EndpointConnection.getUrl());

        TextView userName = findViewById(R.id.user_name);
        userName.setText(calculateUserName());

        // Hides the footer while the soft keyboard takes up the screen
        final View activityRootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The difference between the window's root height and the content height grows when
            // the keyboard pushes the content up. For example, with a root of 2000 and content of
            // 1400, the difference is 600, which is above 300, so the footer is set to GONE.
            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            findViewById(R.id.footer_menu).setVisibility(300 < heightDiff ? View.GONE : View.VISIBLE);
        });

        // Long click toggles the IS_HML endpoint flag
        menuUrlTitle.setOnLongClickListener(v -> {
            // IS_HML is shared static state on EndpointConnection, so the URL is read again and
            // connectivity is re-checked against the newly selected endpoint.
            EndpointConnection.IS_HML = !EndpointConnection.IS_HML;
            menuUrlTitle.setText(EndpointConnection.getUrl());
            getConnectionStatus();
            return true;
        });

        getConnectionStatus();
    }

    /**
     * Same check as networkChangeReceiver, but run directly for onCreate and the URL long-click.
     */
    private void getConnectionStatus() {
        AsyncExecutor.of(() -> EndpointConnection.getConnectivityStatus(this)).execute(this::hideElements);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must stay paired with unregisterReceiver in onPause; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        registerReceiver(networkChangeReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkChangeReceiver);
    }

    /**
     * With connected false, it shows the offline banner, turns the user name red, puts the offline
     * text in the title, and dims the user and refresh menu entries to half opacity. It also makes
     * those entries and the user icon unclickable. With connected true, it undoes each of these
     * and shows "MOB Inspeção v" followed by the package versionName as the title.
     */
    private void hideElements(boolean connected) {
        if (connected == false) {
            findViewById(R.id.app_status_offline).setVisibility(View.VISIBLE);
            TextView userName = findViewById(R.id.user_name);
            userName.setTextColor(getResources().getColor(R.color.status_red));
            TextView menuUrlTitle = findViewById(R.id.menu_url_title);
            menuUrlTitle.setText(R.string.app_status_offline);

            findViewById(R.id.layout_menu_user).setAlpha(0.5F);
            findViewById(R.id.layout_menu_user).setClickable(false);
            findViewById(R.id.layout_menu_refresh).setAlpha(0.5F);
            findViewById(R.id.layout_menu_refresh).setClickable(false);

            findViewById(R.id.user_icon).setClickable(false);
        } else {
            findViewById(R.id.app_status_offline).setVisibility(View.GONE);
            TextView userName = findViewById(R.id.user_name);
            userName.setTextColor(getResources().getColor(R.color.white));
            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                TextView menuUrlTitle = findViewById(R.id.menu_url_title);
                menuUrlTitle.setText("MOB Inspeção v" + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                TextView menuUrlTitle = findViewById(R.id.menu_url_title);
                menuUrlTitle.setText("https://app.sample-company.example");
            }

            findViewById(R.id.layout_menu_user).setAlpha(1.0F);
            findViewById(R.id.layout_menu_user).setClickable(true);
            findViewById(R.id.layout_menu_refresh).setAlpha(1.0F);
            findViewById(R.id.layout_menu_refresh).setClickable(true);

            findViewById(R.id.user_icon).setClickable(true);

            // menu_qrcode exists only in some subclass layouts, so it is touched only when
            // findViewById returns a view.
            if(findViewById(R.id.menu_qrcode) != null){
                findViewById(R.id.menu_qrcode).setClickable(true);
                TextView menuQr = findViewById(R.id.menu_qrcode);
                menuQr.setTextColor(Color.WHITE);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results from any started activity are ignored.
        if (resultCode != RESULT_OK) return;

        // After a successful user update, the name is re-read from AuthenticationPreferences,
        // because the footer text was set only once in onCreate.
        if (ActivityRequestCode.byRequestCode(requestCode) == ActivityRequestCode.USER_UPDATE) {
            TextView userName = findViewById(R.id.user_name);
            userName.setText(calculateUserName());
        }
    }

    public void onClickBack(View view) {
        SoftKeyboard.forActivity(this).hide();
        super.onBackPressed();
    }

    public void onClickOpenMenu(View view) {
        SoftKeyboard.forActivity(this).hide();
        MenuAnimation.of(this, findViewById(R.id.menu_top_view)).animateShow(R.anim.alpha_show_animation);
        MenuAnimation.of(this, findViewById(R.id.menu_master_view)).animateShow(R.anim.slide_in_bottom);
    }

    public void onClickCloseMenu(View view) {
        SoftKeyboard.forActivity(this).hide();
        MenuAnimation.of(this, findViewById(R.id.menu_top_view)).animateHide(R.anim.alpha_hide_animation);
        MenuAnimation.of(this, findViewById(R.id.menu_master_view)).animateHide(R.anim.slide_out_bottom);
    }

    /**
     * Starts every service through ServiceStarter, shows a sync toast, and closes the menu with
     * the same animations as onClickCloseMenu.
     */
    public void onClickRefreshMenuStatus(View view) {
        Log.i(LOG_TAG, "Clicked refresh");
        Log.i("Log-App", "Clicked refresh");
        ServiceStarter.of(this).all();
        Log.i("Log-App", "Após o onClickRefreshMenuStatus");
        StyleableToast.makeText(this, "Sincronizando dados...", Toast.LENGTH_SHORT, R.style.toast_info).show();
        SoftKeyboard.forActivity(this).hide();
        MenuAnimation.of(this, findViewById(R.id.menu_top_view)).animateHide(R.anim.alpha_hide_animation);
        MenuAnimation.of(this, findViewById(R.id.menu_master_view)).animateHide(R.anim.slide_out_bottom);
    }

    public void onClickSyncLog(View view) {
        Log.i(LOG_TAG, "Clicked SyncLog");
        SoftKeyboard.forActivity(this).hide();
        MenuAnimation.of(this, findViewById(R.id.menu_top_view)).animateHide(R.anim.alpha_hide_animation);
        MenuAnimation.of(this, findViewById(R.id.menu_master_view)).animateHide(R.anim.slide_out_bottom);
        ActivityStarter.of(this).startSyncLogList();
    }

    public void onClickReplaceTag(View view) {
        Log.i(LOG_TAG, "Clicked SyncLog");
        SoftKeyboard.forActivity(this).hide();
        MenuAnimation.of(this, findViewById(R.id.menu_top_view)).animateHide(R.anim.alpha_hide_animation);
        MenuAnimation.of(this, findViewById(R.id.menu_master_view)).animateHide(R.anim.slide_out_bottom);
        ActivityStarter.of(this).startTagSearchingActivity(true);
    }

    /**
     * Hides both menu views at once, without animation, before opening the user update screen; its
     * result returns through onActivityResult as USER_UPDATE.
     */
    public void onClickMenuOptionUser(View view) {
        Log.i(LOG_TAG, "Clicked profile");
        findViewById(R.id.menu_top_view).setVisibility(View.GONE);
        findViewById(R.id.menu_master_view).setVisibility(View.GONE);
        ActivityStarter.of(this).startUserUpdate();
    }

    public void onClickMenuOptionShare(View view) {
        Log.i(LOG_TAG, "Clicked share");
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType(SHARE_TYPE);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, SHARE_URL);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_chooser_title)));
    }

    public void onClickMenuOptionLogout(View view) {
        Log.i(LOG_TAG, "Clicked logout");
        findViewById(R.id.menu_master_view).setVisibility(View.GONE);
        findViewById(R.id.menu_top_view).setVisibility(View.GONE);

        // Both credentials are read before the stored token is cleared below; the email is needed
        // only when no token exists.
        String token = AuthenticationPreferences.fromContext(this).getAccessToken();
        String email = Preferences.fromContext(this).getLoginEmail();
        EndpointConnection connection = EndpointConnection.delete(this, "/mobile/authentication");
        // The request has read the token; the local one is cleared before the server call, so the
        // UI is logged out even if the request fails.
        AuthenticationPreferences.fromContext(this).setAccessToken(null);

        // Without an access token, the logout request is authorized by the saved login email
        // instead.
        if (token == null && email != null)
            connection.setEmailAuthorization(email);

        // The response is discarded; the request is fired and the login screen replaces this one
        // without waiting for it.
        AsyncExecutor.of(connection::calculateHandledResponse).execute(endpointResponse -> {
        });

        ActivityStarter.of(this).replaceWithLogin();
    }

    public void onClickServiceOrder(View view) {
        Log.i(LOG_TAG, "Clicked Service Order");
        SoftKeyboard.forActivity(this).hide();
        MenuAnimation.of(this, findViewById(R.id.menu_top_view)).animateHide(R.anim.alpha_hide_animation);
        MenuAnimation.of(this, findViewById(R.id.menu_master_view)).animateHide(R.anim.slide_out_bottom);
        ActivityStarter.of(this).startListPendingInspections();
    }

    /**
     * Returns the fake_user string whenever AuthenticationPreferences reports no authenticated
     * user; otherwise it returns the stored logged user name.
     */
    private String calculateUserName() {
        AuthenticationPreferences authentication = AuthenticationPreferences.fromContext(this);
        if (authentication.isAuthenticated() == false) return getString(R.string.fake_user);
        return authentication.getLoggedUserName();
    }

}
