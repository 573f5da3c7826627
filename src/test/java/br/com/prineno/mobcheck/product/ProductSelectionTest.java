/*
 * Robolectric tests for picking a product on the QR register form, which starts a category list,
 * then an inspection type list, then a product list, each for a result. setUp starts the form with
 * empty TagData for 5001. sync fills the local lists by running the three services. Robolectric
 * does not hand results from one started activity to another, so open starts each child by hand
 * after checking its class and request code, and handBack passes each result back up the chain in
 * reverse.
 */
package br.com.prineno.mobcheck.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import backend.Backend;
import br.com.prineno.mobcheck.ActivityRequestCode;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.authentication.AuthenticationPreferences;
import br.com.prineno.mobcheck.category.CategoryListActivity;
import br.com.prineno.mobcheck.category.CategoryService;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeListActivity;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeService;
import br.com.prineno.mobcheck.qrcode.QRCodeRegisterActivity;
import br.com.prineno.mobcheck.tag.TagData;
import host.Host;
import host.Network;

@RunWith(RobolectricTestRunner.class)
public class ProductSelectionTest {

    private Backend backend;
    private Activity form;

    @Before
    public void setUp() {
        Host.setUp();
        backend = Backend.start();
        Network.use(backend);
        AuthenticationPreferences.fromContext(Host.app()).setAccessToken(backend.tokenFor("ana@acme.example"));
        form = Host.start(new Intent(Host.app(), QRCodeRegisterActivity.class).putExtra(TagData.class.getName(), TagData.empty(5001L)));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Clicks the view of the row's block, as a tap does, and shows the screen it asks a result of. */
    private Activity open(Activity from, View block, ActivityRequestCode code, Class<?> type) {
        block.performClick();
        // The peek checks the request without using it up; the get that follows consumes it so the
        // next open only sees new starts.
        IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Request codes are the ordinal of the ActivityRequestCode constant.
        assertEquals(code.ordinal(), started.requestCode);
        return Host.start(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** Hands the finished child's result to the screen that started it. */
    private void handBack(Activity child, Activity parent) {
        // The child must have finished itself, by a pick or by Back, before its result is handed
        // on.
        assertEquals(true, child.isFinishing());
        // The child's own intent is passed as the request, so the shadow can match it to the start
        // it recorded and recover the request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.drain();
    }

    private View row(Activity list, int position, int block) {
        // Only laid-out rows are children, and block picks the clickable view within the row.
        return ((ListView) list.findViewById(android.R.id.list)).getChildAt(position).findViewById(block);
    }

    /** Fills the lists as the app's sync does. */
    private void sync() {
        // Services run in this order: categories, inspection types, then products.
        for (Class<?> service : new Class<?>[] {CategoryService.class, InspectionTypeService.class, ProductService.class}) {
            Host.runService(new Intent(Host.app(), service));
        }
    }

    @Test
    public void pickedProductFillsTheFormsProductBlock() {
        sync();
        Activity categories = open(form, form.findViewById(R.id.cell_block), ActivityRequestCode.CATEGORY_LIST, CategoryListActivity.class);
        Activity types = open(categories, row(categories, 0, R.id.category_cell_block), ActivityRequestCode.INSPECTION_TYPE_LIST, InspectionTypeListActivity.class);
        Activity products = open(types, row(types, 0, R.id.inspection_type_cell_block), ActivityRequestCode.PRODUCT_LIST, ProductListActivity.class);

        // Picking product row 0 finishes the product list; its result then climbs through types
        // and categories to the form.
        row(products, 0, R.id.cell_block).performClick();
        handBack(products, types);
        handBack(types, categories);
        handBack(categories, form);

        assertEquals("Extintor PQS 4kg", ((TextView) form.findViewById(R.id.product_name_text)).getText().toString());
        // The form's image is compared pixel by pixel with the bitmap stored for product 1.
        assertTrue(ProductDAO.with(form).findByProductId(1L).getProductImage()
                .sameAs(((BitmapDrawable) ((ImageView) form.findViewById(R.id.product_image)).getDrawable()).getBitmap()));
        // After the pick the form's list has two entries, against zero in the test where nothing
        // is picked.
        assertEquals(2, ((ListView) form.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void emptyListShowsItsEmptyViewAndBackLeavesTheFormUnchanged() {
        // Enabling category 3 adds a third row at position 2. Opening it yields an inspection type
        // list with no rows.
        backend.row("categories", "id", 3L).addProperty("enabled", true);
        sync();
        Activity categories = open(form, form.findViewById(R.id.cell_block), ActivityRequestCode.CATEGORY_LIST, CategoryListActivity.class);
        Activity types = open(categories, row(categories, 2, R.id.category_cell_block), ActivityRequestCode.INSPECTION_TYPE_LIST, InspectionTypeListActivity.class);
        assertEquals(View.VISIBLE, types.findViewById(android.R.id.empty).getVisibility());
        // With no rows, the empty view is shown and the list itself is GONE.
        assertEquals(View.GONE, types.findViewById(android.R.id.list).getVisibility());

        types.onBackPressed();
        handBack(types, categories);
        // An unpicked result coming back does not close the category list; only its own Back does.
        assertFalse(categories.isFinishing());
        categories.onBackPressed();
        handBack(categories, form);

        // The product block still shows the select prompt, and the form's list stays empty.
        assertEquals(form.getString(R.string.save_epi_tag_select_model), ((TextView) form.findViewById(R.id.product_name_text)).getText().toString());
        assertEquals(0, ((ListView) form.findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
