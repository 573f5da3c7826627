/*
 * Shows one tag's details in a fragment inflated from the fragment_tag_detail layout. build sets
 * tagData and technologyStatus on a new instance; onViewCreated then reads TagData back from the
 * saved state and fills the view from it. onSaveInstanceState writes tagData under the class-name
 * key that onViewCreated reads, so the two must keep using the same key. The product section is
 * filled only when the lookup run through AsyncExecutor hands back its result.
 */
package br.com.prineno.mobcheck.tag.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.com.prineno.mobcheck.ActivityStarter;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.TechnologyStatus;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.product.Product;
import br.com.prineno.mobcheck.product.ProductDAO;
import br.com.prineno.mobcheck.product.ProductView;
import br.com.prineno.mobcheck.tag.TagData;
import br.com.prineno.mobcheck.tag.blocks.DueDateBlock;
import br.com.prineno.mobcheck.tag.blocks.InspectionBlock;

public class TagDetailFragment extends Fragment {
    private static final String LOG_TAG = TagDetailFragment.class.getName();

    private TagData tagData;
    TechnologyStatus technologyStatus;

    public TagData getTagData() {
        return tagData;
    }

    public TechnologyStatus getTechnologyStatus() {
        return technologyStatus;
    }

    public TagDetailFragment() {
        super(R.layout.fragment_tag_detail);
    }

    public static TagDetailFragment build(final TagData tagData, TechnologyStatus technologyStatus) {
        final TagDetailFragment fragment = new TagDetailFragment();
        fragment.tagData = tagData;
        fragment.technologyStatus = technologyStatus;
        return fragment;
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final ReadingBundle readingBundle = ReadingBundle.of(bundle);
        // The TagData saved by onSaveInstanceState is read here, and the field set by build is
        // passed as the alternative value for when the bundle holds none.
        this.tagData = readingBundle.getOr(TagData.class, this.tagData);
        this.configureView(view, this.tagData);
    }

    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        final WritingBundle writingBundle = WritingBundle.of(bundle);
        writingBundle.putOrRemove(TagData.class.getName(), this.tagData);
    }

    private void configureView(final View view, final TagData data) {
        // The activity is read once here and captured by both the edit-button listener and the
        // product lookup below.
        final FragmentActivity activity = this.getActivity();
        view.findViewById(R.id.cell_block).setClickable(false);
        ((TextView) view.findViewById(R.id.serial_number)).setText(String.valueOf(data.getSerialNumber()));

        ((TextView) view.findViewById(R.id.tag_extra_label_value)).setText(data.getExtraLabel());
        ((TextView) view.findViewById(R.id.tag_extra_code_value)).setText(String.valueOf(data.getExtraCode()));

        ((Button) view.findViewById(R.id.button_edit)).setOnClickListener((View v) -> ActivityStarter.of(activity).startUpdateTag(data, this.technologyStatus));

        // Both blocks get millisecond timestamps from TagData, and the due-date block also gets
        // the day count from daysToDueDate.
        DueDateBlock.of(view.findViewById(R.id.block_duedate), activity).showEquipmentDueDate(data.getEquipmentDueDateInMillis(), data.daysToDueDate());
        InspectionBlock.of(view.findViewById(R.id.block_inspection), activity).showInspectionDate(data.getInspectionDateInMillis(), data.getAllInspectionAnswersYes(), data.getUserName());

        // The product is looked up by the tag's product id, and whatever the lookup returns goes
        // to ProductView, which shows either a placeholder or the product.
        AsyncExecutor.of(() -> ProductDAO.with(activity).findByProductId(data.getProductId()))
                .execute((Product product) -> ProductView.of(view.findViewById(R.id.product)).showPlaceholderOrProduct(product));
    }

}
