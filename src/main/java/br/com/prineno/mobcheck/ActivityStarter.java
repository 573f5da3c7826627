/*
 * Wraps one Activity and opens the app's screens from it in two ways. The start methods go through
 * startActivity, which opens the target for a result and uses an ActivityRequestCode ordinal as
 * the request code. The replace methods go through replaceWithActivity, which opens the target and
 * then finishes the wrapped activity. Most data travels as intent extras keyed by the class name
 * of the extra's type. Both paths log the target class and apply a slide-in-from-right transition.
 */
package br.com.prineno.mobcheck;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import br.com.prineno.mobcheck.authentication.AdScreenThenLoginActivity;
import br.com.prineno.mobcheck.authentication.AdScreenThenTagSearchingActivity;
import br.com.prineno.mobcheck.authentication.LoginActivity;
import br.com.prineno.mobcheck.category.CategoryListActivity;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeListActivity;
import br.com.prineno.mobcheck.listPendingInspections.ListPendingInspectionsActivity;
import br.com.prineno.mobcheck.product.ProductListActivity;
import br.com.prineno.mobcheck.qrcode.QRCodeRegisterActivity;
import br.com.prineno.mobcheck.serviceOrder.ServiceOrderRegisterActivity;
import br.com.prineno.mobcheck.signature.SignatureActivity;
import br.com.prineno.mobcheck.syncLog.SyncLogListActivity;
import br.com.prineno.mobcheck.tag.TagData;
import br.com.prineno.mobcheck.tag.TagDetailPage;
import br.com.prineno.mobcheck.tag.TagDetailsActivity;
import br.com.prineno.mobcheck.tag.TagPayload;
import br.com.prineno.mobcheck.tag.TagRegisterActivity;
import br.com.prineno.mobcheck.tag.TagReplaceActivity;
import br.com.prineno.mobcheck.tag.TagSearchingActivity;
import br.com.prineno.mobcheck.tag.TagUpdateActivity;
import br.com.prineno.mobcheck.transaction.SyncSummaryVo;
import br.com.prineno.mobcheck.transaction.TransactionSummaryActivity;
import br.com.prineno.mobcheck.user.UserRegisterActivity;
import br.com.prineno.mobcheck.user.UserUpdateActivity;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public final class ActivityStarter {

    /**
     * The fully-qualified class name, used as the tag for the start and finish log lines.
     */
    private static final String LOG_TAG = ActivityStarter.class.getName();

    /**
     * The activity that gives each explicit Intent its context, launches every screen, and is
     * finished by the replace methods.
     */
    @Getter private final Activity activity;

    private ActivityStarter(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Creates a new wrapper on each call. Lombok bases equality and toString on the wrapped
     * activity alone.
     */
    public static ActivityStarter of(final Activity activity) {

        return new ActivityStarter(activity);

    }

    public void replaceWithTagSearching() {

        replaceWithActivity(new Intent(activity, TagSearchingActivity.class));

    }

    public void replaceWithAdScreenThenTagSearching() {

        replaceWithActivity(new Intent(activity, AdScreenThenTagSearchingActivity.class));

    }

    public void replaceWithAdScreenThenLogin() {

        replaceWithActivity(new Intent(activity, AdScreenThenLoginActivity.class));

    }

    public void replaceWithLogin() {

        replaceWithActivity(new Intent(activity, LoginActivity.class));

    }

    /**
     * Uses APP_IGNORED, so this launch has no request code of its own.
     */
    public void startUserRegister() {

        startActivity(new Intent(activity, UserRegisterActivity.class), ActivityRequestCode.APP_IGNORED);

    }

    /**
     * The caller picks the request code, for example SIGNATURE or SIGNATURE_MAINTENANCE, so that
     * results from the two uses can be told apart.
     */
    public void startSignatureActivity(final ActivityRequestCode requestCode) {

        startActivity(new Intent(activity, SignatureActivity.class), requestCode);

    }

    /**
     * Builds the TagData from the raw id and payload with TagData.ofTagPayload. The overload below
     * takes TagData that is already built. Both put the same three extras, keyed by the class
     * names of TagData, TagDetailPage and TechnologyStatus.
     */
    public void startTagDetails(final long tagId, final TagPayload tagPayload, final TagDetailPage page, final TechnologyStatus status) {

        final Intent intent = new Intent(activity, TagDetailsActivity.class);

        intent.putExtra(TagData.class.getName(), TagData.ofTagPayload(tagId, tagPayload));
        intent.putExtra(TagDetailPage.class.getName(), page);
        intent.putExtra(TechnologyStatus.class.getName(), status);

        startActivity(intent, ActivityRequestCode.APP_IGNORED);

    }

    public void startTagDetails(final TagData tagData, final TagDetailPage page, final TechnologyStatus status) {

        final Intent intent = new Intent(activity, TagDetailsActivity.class);

        intent.putExtra(TagData.class.getName(), tagData);
        intent.putExtra(TagDetailPage.class.getName(), page);
        intent.putExtra(TechnologyStatus.class.getName(), status);

        startActivity(intent, ActivityRequestCode.APP_IGNORED);

    }

    /**
     * Puts the same extras as startTagDetails, but finishes the current activity instead of
     * waiting for a result.
     */
    public void replaceWithTagDetails(final TagData tagData, final TagDetailPage page, final TechnologyStatus status) {

        final Intent intent = new Intent(activity, TagDetailsActivity.class);

        intent.putExtra(TagData.class.getName(), tagData);
        intent.putExtra(TagDetailPage.class.getName(), page);
        intent.putExtra(TechnologyStatus.class.getName(), status);

        replaceWithActivity(intent);

    }

    /**
     * A new tag starts as TagData.empty carrying only the id.
     */
    public void startCreateTag(final long tagId) {

        final Intent intent = new Intent(activity, TagRegisterActivity.class);

        intent.putExtra(TagData.class.getName(), TagData.empty(tagId));

        startActivity(intent, ActivityRequestCode.APP_IGNORED);

    }

    public void startCreateQRCode(final long tagId) {

        final Intent intent = new Intent(activity, QRCodeRegisterActivity.class);

        intent.putExtra(TagData.class.getName(), TagData.empty(tagId));

        startActivity(intent, ActivityRequestCode.APP_IGNORED);

    }

    /**
     * The tag being replaced goes in as empty TagData with its old id, together with the
     * technology status.
     */
    public void startReplaceTag(final long oldTagId, final TechnologyStatus status) {

        final Intent intent = new Intent(activity, TagReplaceActivity.class);

        intent.putExtra(TagData.class.getName(), TagData.empty(oldTagId));

        intent.putExtra(TechnologyStatus.class.getName(), status);

        startActivity(intent, ActivityRequestCode.APP_IGNORED);

    }

    public void startCategoryList() {

        startActivity(new Intent(activity, CategoryListActivity.class), ActivityRequestCode.CATEGORY_LIST);

    }
    public void startSyncLogList() {

        startActivity(new Intent(activity, SyncLogListActivity.class), ActivityRequestCode.SYNC_LOG_LIST);

    }

    /**
     * inspectionTypeId is a boxed Long, so putExtra resolves to its Serializable overload and a
     * null id is stored without unboxing. The key is the constant from InspectionTypeListActivity.
     */
    public void startProductList(final Long inspectionTypeId) {

        final Intent intent = new Intent(activity, ProductListActivity.class);

        intent.putExtra(InspectionTypeListActivity.EXTRA_INSPECTION_TYPE_ID, inspectionTypeId);

        startActivity(intent, ActivityRequestCode.PRODUCT_LIST);

    }

    /**
     * Same boxed-Long handling as startProductList, keyed by the constant from
     * CategoryListActivity.
     */
    public void startInspectionTypeList(final Long categoryId) {

        final Intent intent = new Intent(activity, InspectionTypeListActivity.class);

        intent.putExtra(CategoryListActivity.EXTRA_CATEGORY_ID, categoryId);

        startActivity(intent, ActivityRequestCode.INSPECTION_TYPE_LIST);

    }

    /**
     * Uses TAG_UPDATE as the request code, so the caller can recognise the result of an update.
     */
    public void startUpdateTag(final TagData tagData, final TechnologyStatus status) {

        final Intent intent = new Intent(activity, TagUpdateActivity.class);

        intent.putExtra(TagData.class.getName(), tagData);

        intent.putExtra(TechnologyStatus.class.getName(), status);

        startActivity(intent, ActivityRequestCode.TAG_UPDATE);

    }

    /**
     * addFlags keeps any flags already on the intent and adds FLAG_ACTIVITY_NEW_TASK.
     */
    public void startTransactionSummary(final SyncSummaryVo summaryVo) {

        final Intent intent = new Intent(activity, TransactionSummaryActivity.class);

        intent.putExtra(TransactionSummaryActivity.SYNC_SUMMARY, summaryVo);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent, ActivityRequestCode.APP_IGNORED);

    }

    public void startUserUpdate() {

        startActivity(new Intent(activity, UserUpdateActivity.class), ActivityRequestCode.USER_UPDATE);

    }

    /**
     * setFlags replaces every other flag with NEW_TASK | CLEAR_TASK, so the existing task is
     * cleared and tag searching becomes its root. openLeftMenu is stored under the
     * TagSearchingActivity class name. replaceWithActivity then also finishes the current
     * activity.
     */
    public void startTagSearchingActivity(final boolean openLeftMenu) {

        final Intent intent = new Intent(activity, TagSearchingActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(TagSearchingActivity.class.getName(), openLeftMenu);

        replaceWithActivity(intent);

    }

    /**
     * The ordinal is the request code, for example CATEGORY_LIST gives 1, and
     * ActivityRequestCode.byRequestCode maps it back. getComponent is never null here because
     * every Intent in this class names its target class.
     */
    private void startActivity(final Intent intent, final ActivityRequestCode requestCode) {

        Log.i(LOG_TAG, "Starting " + intent.getComponent().getClassName());
        activity.startActivityForResult(intent, requestCode.ordinal());
        // The transition is overridden right after the start call so that it applies to this
        // launch.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * Used by every replace method. It starts the new screen first and then finishes the current
     * one, which removes the current one from the back stack. No request code is involved, so no
     * result comes back.
     */
    private void replaceWithActivity(final Intent intent) {

        Log.i(LOG_TAG, "Starting " + intent.getComponent().getClassName());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        Log.i(LOG_TAG, "Finishing " + activity.getLocalClassName());
        activity.finish();

    }

    /**
     * Uses SERVICE_ORDER_REGISTER so the result of registering a service order can be recognised.
     */
    public void startServiceOrder() {

        startActivity(new Intent(activity, ServiceOrderRegisterActivity.class), ActivityRequestCode.SERVICE_ORDER_REGISTER);

    }

    /**
     * Uses LIST_PENDING_INSPECTIONS, the last request code, which is 13.
     */
    public void startListPendingInspections() {

        startActivity(new Intent(activity, ListPendingInspectionsActivity.class), ActivityRequestCode.LIST_PENDING_INSPECTIONS);

    }
}
