package br.com.prineno.mobcheck.tag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.ServiceStarter;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import device.NfcTagStandIn;
import host.Host;
import host.Network;

/**
 * Plays the user of the tag details tests: signs in, opens a tag's details by QR code or NFC and works their pages.
 * The user declines the location prompt each screen shows at its start.
 */
public final class TagDetailsUser {

    private TagDetailsUser() {
    }

    public static Backend backend() {
        Host.setUp();
        Backend backend = Backend.start();
        Network.use(backend);
        return backend;
    }

    /** A stored session for ana@acme.example, then the sync the login starts. */
    public static void signIn(Backend backend) {
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        ServiceStarter.of(Host.app()).all();
        Host.drain();
    }

    public static ActivityController<TagSearchingActivity> search() {
        ActivityController<TagSearchingActivity> search = Robolectric.buildActivity(TagSearchingActivity.class,
                new Intent(Host.app(), TagSearchingActivity.class)).setup();
        Host.drain();
        answerPermission(search.get(), false);
        return search;
    }

    /** Scans the tag's QR code on the search screen and shows the details it opens. */
    public static TagDetailsActivity openByQr(ActivityController<TagSearchingActivity> search, long serial) {
        search.get().handleResult(new Result("QRCodeMOBCheck#" + serial, null, null, BarcodeFormat.QR_CODE));
        Host.drain();
        return opened(search);
    }

    /** Holds the tag to the phone on the search screen and shows the details it opens (a frame passes: its pulses paused the choreographer). */
    public static TagDetailsActivity openByNfc(ActivityController<TagSearchingActivity> search, NfcTagStandIn tag) {
        tag.touch(search.get());
        Host.advance(100);
        return opened(search);
    }

    private static TagDetailsActivity opened(ActivityController<TagSearchingActivity> search) {
        search.pause();
        ShadowChoreographer.setPaused(false);
        Host.advance(100);
        // Robolectric lists the launches of every activity together: drop the search screen's, so the details' come next.
        while (shadowOf(search.get()).getNextStartedActivityForResult() != null) ;
        TagDetailsActivity details = (TagDetailsActivity) Host.next();
        answerPermission(details, false);
        return details;
    }

    /** Answers the activity's pending permission request, as the user does in the system's prompt. */
    public static void answerPermission(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(Host.app()).grantPermissions(names);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        Host.drain();
    }

    /** Has the system recreate the details screen, as on rotation, and shows the new one. */
    public static TagDetailsActivity recreate(TagDetailsActivity details) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(details), "controller");
        controller.recreate();
        answerPermission(controller.get(), false);
        return (TagDetailsActivity) controller.get();
    }

    /** Swipes to the page of that fragment type and returns its view. */
    public static View page(TagDetailsActivity details, TagDetailPage page, Class<? extends Fragment> type) {
        ((ViewPager) details.findViewById(R.id.view_pager)).setCurrentItem(page.itemIndex());
        Host.drain();
        for (Fragment fragment : details.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        return null;
    }

    public static View row(View page, int listId, int position) {
        return ((ViewGroup) page.findViewById(listId)).getChildAt(position);
    }

    /** The row the adapter gives a position when the list hands it another position's row, as on scrolling. */
    public static View recycled(View page, int listId, int from, int to) {
        ListView list = page.findViewById(listId);
        return list.getAdapter().getView(to, list.getChildAt(from), list);
    }

    public static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
        Host.drain();
    }

    /** A tap: a disabled view ignores it. */
    public static void tap(View view) {
        if (view.isEnabled()) view.performClick();
        Host.drain();
    }

    public static void tap(View view, int id) {
        tap(view.findViewById(id));
    }

    /** Taps a button of the dialog shown last. */
    public static void tapDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    public static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    /** Draws a stroke across the view, as a finger does. */
    public static void stroke(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 120, 30, 0));
    }

    /** Signs on the signature screen the activity started, taps Finish and hands its result back. */
    public static void sign(Activity caller) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(caller), "controller");
        controller.pause();
        Activity signature = Host.next();
        stroke(signature.findViewById(R.id.signature_view));
        tap(((ViewGroup) ((ViewGroup) signature.findViewById(R.id.signature_view).getParent()).getChildAt(2)).getChildAt(1));
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        controller.resume();
        Host.drain();
    }
}
