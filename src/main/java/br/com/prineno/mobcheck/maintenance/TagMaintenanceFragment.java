/*
 * Screen where the user fills in maintenance for one product's tag. onViewCreated wires three list
 * adapters for attribute values, question answers and part replacements. It then loads the
 * product's form through AsyncExecutor and buildMaintenanceForm and hands the form to the filler.
 * The done button is enabled once every question has an answer, and it gathers the adapters' lists
 * into MaintenanceData for the consumer. The cleaner and filler are exposed through getters so
 * that other code can reset or refill the form, and both exist only after onViewCreated has run.
 */
package br.com.prineno.mobcheck.maintenance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeDAO;
import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceAttributeDAO;
import br.com.prineno.mobcheck.maintenance.attributeValue.MaintenanceAttributeValueArrayAdapter;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenancePartDAO;
import br.com.prineno.mobcheck.maintenance.partReplacement.MaintenancePartReplacementArrayAdapter;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceAnswer;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceQuestionAnswerArrayAdapter;
import br.com.prineno.mobcheck.maintenance.questionAnswer.MaintenanceQuestionDAO;
import br.com.prineno.mobcheck.product.ProductDAO;
import br.com.prineno.mobcheck.tag.TagData;
import br.com.prineno.mobcheck.tag.TagDetailPageAdapter;
import lombok.Getter;

import java.util.List;

public class TagMaintenanceFragment extends Fragment {

    private static final String LOG_TAG = TagMaintenanceFragment.class.getName();

    /**
     * Key under which productId survives recreation in the saved-state bundle.
     */
    private static final String PRODUCT_ID_TAG = "PRODUCT_ID";

    @Getter
    private Long productId;
    /**
     * Set only in onViewCreated, so it is null until the view exists; it ignores its argument and
     * empties all three adapters.
     */
    @Getter
    private Consumer<MaintenanceForm> maintenanceFormCleaner;
    /**
     * Also set only in onViewCreated; it appends to the adapters, so calling it twice without the
     * cleaner shows each item twice.
     */
    @Getter
    private Consumer<MaintenanceForm> maintenanceFormFiller;
    @Getter
    private Consumer<MaintenanceData> maintenanceDataConsumer;

    public TagMaintenanceFragment() {
        super(R.layout.fragment_tag_maintenance);
    }

    /**
     * Fields are set directly because a Fragment must keep its no-argument constructor. Only
     * productId is written to the saved state; after recreation the consumer is taken again from
     * the pager's adapter in onViewCreated.
     */
    public static TagMaintenanceFragment build(TagData tagData, Consumer<MaintenanceData> maintenanceDataConsumer) {
        TagMaintenanceFragment fragment = new TagMaintenanceFragment();
        fragment.productId = tagData.getProductId();
        fragment.maintenanceDataConsumer = maintenanceDataConsumer;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ReadingBundle bundle = ReadingBundle.of(savedInstanceState);
        productId = bundle.getLongOr(PRODUCT_ID_TAG, productId);
        // A fragment the system recreated did not pass through build, so it has no consumer yet.
        if (maintenanceDataConsumer == null)
            maintenanceDataConsumer = ((TagDetailPageAdapter) ((ViewPager) getActivity().findViewById(R.id.view_pager)).getAdapter()).getMaintenanceDataConsumer();
        Context context = getContext();
        Button done = view.findViewById(R.id.maintenance_button_done);
        MaintenanceAttributeValueArrayAdapter attributeValueAdapter = MaintenanceAttributeValueArrayAdapter.of(context);
        ((ListView) view.findViewById(R.id.attribute_value_list)).setAdapter(attributeValueAdapter);
        ((ListView) view.findViewById(R.id.attribute_value_list)).setEmptyView(view.findViewById(android.R.id.empty));
        // Called by the adapter with the current answers; done is enabled and clickable only when
        // none is null, e.g. three answers with the second still null keep it disabled.
        MaintenanceQuestionAnswerArrayAdapter questionAnswerAdapter = MaintenanceQuestionAnswerArrayAdapter.of(context,
                maintenanceAnswers -> {
                    boolean allAnswered = isAllAnswered(maintenanceAnswers);
                    done.setEnabled(allAnswered);
                    done.setClickable(allAnswered);
                });
        ((ListView) view.findViewById(R.id.question_answer_list)).setAdapter(questionAnswerAdapter);
        ((ListView) view.findViewById(R.id.question_answer_list)).setEmptyView(view.findViewById(android.R.id.empty));
        MaintenancePartReplacementArrayAdapter partReplacementAdapter = MaintenancePartReplacementArrayAdapter.of(context);
        ((ListView) view.findViewById(R.id.part_replacement_list)).setAdapter(partReplacementAdapter);
        ((ListView) view.findViewById(R.id.part_replacement_list)).setEmptyView(view.findViewById(android.R.id.empty));
        // Reads the adapters' contents at click time, so edits made after filling are included.
        done.setOnClickListener(v -> maintenanceDataConsumer.accept(MaintenanceData.of(attributeValueAdapter.listValues(), questionAnswerAdapter.listAnswers(), partReplacementAdapter.listReplacements())));
        maintenanceFormCleaner = _maintenanceForm -> {
            attributeValueAdapter.clear();
            questionAnswerAdapter.clear();
            partReplacementAdapter.clear();
        };
        maintenanceFormFiller = maintenanceForm -> {
            // An empty form swaps the form view for the maintenance_empty message and adds nothing
            // to the adapters.
            if (maintenanceForm.isEmpty()) {
                view.findViewById(R.id.maintenance_empty).setVisibility(View.VISIBLE);
                view.findViewById(R.id.maintenance_form).setVisibility(View.GONE);
            } else {
                attributeValueAdapter.addAll(maintenanceForm.buildAttributeValues());
                questionAnswerAdapter.addAll(maintenanceForm.buildQuestionAnswers());
                partReplacementAdapter.addAll(maintenanceForm.buildPartReplacements());
                view.findViewById(R.id.maintenance_empty).setVisibility(View.GONE);
                view.findViewById(R.id.maintenance_form).setVisibility(View.VISIBLE);
            }
        };
        // The form is built from the database through AsyncExecutor and passed straight to the
        // filler; productId is read here, after any saved value has been restored.
        AsyncExecutor.of(() -> buildMaintenanceForm(productId)).execute(maintenanceFormFiller);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        WritingBundle bundle = WritingBundle.of(outState);
        // Only productId is saved; the adapter contents are rebuilt from the database on the next
        // onViewCreated.
        bundle.putOrRemoveLong(PRODUCT_ID_TAG, productId);
    }

    /**
     * Walks from product to inspection type to category: attributes come by category, questions by
     * inspection type and parts by product. It calls getActivity(), so the fragment must still be
     * attached when AsyncExecutor runs it.
     */
    public MaintenanceForm buildMaintenanceForm(final Long productId) {
        FragmentActivity activity = getActivity();
        Long inspectionTypeId = ProductDAO.with(activity).findInspectionTypeIdByProductId(productId);
        Long categoryId = InspectionTypeDAO.with(activity).findCategoryIdByInspectionTypeId(inspectionTypeId);
        return MaintenanceForm.of(MaintenanceAttributeDAO.with(activity).listByCategory(categoryId), MaintenanceQuestionDAO.with(activity).listByInspectionType(inspectionTypeId), MaintenancePartDAO.with(activity).listByProduct(productId));
    }

    /**
     * An empty list returns true, so a form with no questions leaves done enabled whenever the
     * callback runs.
     */
    private boolean isAllAnswered(List<MaintenanceAnswer> maintenanceAnswers) {
        for (MaintenanceAnswer maintenanceAnswer : maintenanceAnswers) {
            if (maintenanceAnswer.getAnswer() == null) return false;
        }
        return true;
    }

}
