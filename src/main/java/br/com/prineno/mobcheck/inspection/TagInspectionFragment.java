/*
 * Shows the inspection form for one product: two lists of attribute values and yes/no questions,
 * an observation field, and a justification field that appears only when the tag data says not
 * every answer was yes. The form is found from product to inspection type to category, built
 * through AsyncExecutor, and added to the list adapters. The done button depends on two things:
 * every question has an answer, and a requested justification is not blank. Pressing it packs
 * everything into InspectionData and hands that to the consumer, with a confirmation dialog first
 * when any answer is not yes. productId and the yes-flag are kept across recreation through the
 * saved-state bundle.
 */
package br.com.prineno.mobcheck.inspection;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.prineno.mobcheck.Executable;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.android.AsyncExecutor;
import br.com.prineno.mobcheck.android.bundles.ReadingBundle;
import br.com.prineno.mobcheck.android.bundles.WritingBundle;
import br.com.prineno.mobcheck.android.dialogs.ConfirmDialog;
import br.com.prineno.mobcheck.inspection.attributeValue.InspectionAttributeDAO;
import br.com.prineno.mobcheck.inspection.attributeValue.InspectionAttributeValueArrayAdapter;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionAnswer;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionQuestionAnswerArrayAdapter;
import br.com.prineno.mobcheck.inspection.questionAnswer.InspectionQuestionDAO;
import br.com.prineno.mobcheck.inspectionType.InspectionTypeDAO;
import br.com.prineno.mobcheck.product.ProductDAO;
import br.com.prineno.mobcheck.tag.TagData;
import br.com.prineno.mobcheck.tag.TagDetailPageAdapter;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.val;

@Getter(AccessLevel.PUBLIC)
public class TagInspectionFragment extends Fragment {

    private static final String LOG_TAG = TagInspectionFragment.class.getName();

    private Long productId;
    /**
     * Null means unknown, and then no justification is asked for.
     */
    private Boolean allInspectionAnswersYes;
    /**
     * Set in onViewCreated and exposed through the getter, so the cleaner and filler are null
     * until the view exists.
     */
    private Consumer<InspectionForm> inspectionFormCleaner;
    private Consumer<InspectionForm> inspectionFormFiller;
    private Consumer<InspectionData> inspectionDataConsumer;

    public TagInspectionFragment() {
        super(R.layout.fragment_tag_inspection);
    }

    /**
     * Values go into fields rather than the arguments bundle; onSaveInstanceState stores productId
     * and the yes-flag so they can be restored after recreation. The consumer, which no bundle can
     * hold, is then taken again from the pager's adapter in onViewCreated.
     */
    public static TagInspectionFragment build(TagData data, Consumer<InspectionData> inspectionDataConsumer) {
        TagInspectionFragment fragment = new TagInspectionFragment();
        fragment.productId = data.getProductId();
        fragment.allInspectionAnswersYes = data.getAllInspectionAnswersYes();
        fragment.inspectionDataConsumer = inspectionDataConsumer;
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ReadingBundle bundle = ReadingBundle.of(savedInstanceState);
        // Reads back the keys written in onSaveInstanceState, with the value build set as the
        // fallback.
        productId = bundle.getLongOr("PRODUCT_ID", productId);
        allInspectionAnswersYes = bundle.getBooleanOr("ALL_INSPECTION_ANSWERS_YES", allInspectionAnswersYes);
        // A fragment the system recreated did not pass through build, so it has no consumer yet.
        if (inspectionDataConsumer == null)
            inspectionDataConsumer = ((TagDetailPageAdapter) ((ViewPager) getActivity().findViewById(R.id.view_pager)).getAdapter()).getInspectionDataConsumer();

        // TRUE hides the justification field, FALSE shows it and makes it required, and null hides
        // it.
        boolean justificationRequested = allInspectionAnswersYes != null && !allInspectionAnswersYes;

        val context = getContext();
        // Snapshot of the latest answers from the question adapter, read by both the text watcher
        // and the answer callback to decide whether done is enabled.
        val inspectionAnswers = new ArrayList<InspectionAnswer>();
        val doneButton = (Button) view.findViewById(R.id.inspection_button_done);
        val justification = (EditText) view.findViewById(R.id.edit_txt_justification);
        val observation = (EditText) view.findViewById(R.id.edit_txt_observation);

        justification.setVisibility(justificationRequested ? VISIBLE : GONE);
        justification.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Checked again on every edit, because when justification is required the answers
            // alone can't enable done.
            @Override
            public void afterTextChanged(Editable s) {
                // For example, with every answer given and justification required, the text "  "
                // trims to empty, so done stays disabled.
                boolean enabled = isAllAnswered(inspectionAnswers)
                        && (!justificationRequested || !justification.getText().toString().trim().isEmpty());
                doneButton.setEnabled(enabled);
                doneButton.setClickable(enabled);
            }
        });

        val inspectionAttributeValueArrayAdapter = InspectionAttributeValueArrayAdapter.of(context);
        ((ListView) view.findViewById(R.id.attribute_value_list)).setAdapter(inspectionAttributeValueArrayAdapter);
        ((ListView) view.findViewById(R.id.attribute_value_list)).setEmptyView(view.findViewById(android.R.id.empty));

        val inspectionQuestionAnswerArrayAdapter = InspectionQuestionAnswerArrayAdapter.of(context, list -> {
            // Clearing before addAll replaces the snapshot with the list the adapter passes,
            // rather than adding to it.
            inspectionAnswers.clear();
            inspectionAnswers.addAll(list);
            boolean enabled = isAllAnswered(inspectionAnswers)
                    && (!justificationRequested || !justification.getText().toString().trim().isEmpty());
            doneButton.setEnabled(enabled);
            doneButton.setClickable(enabled);
        });
        ((ListView) view.findViewById(R.id.question_answer_list)).setAdapter(inspectionQuestionAnswerArrayAdapter);
        ((ListView) view.findViewById(R.id.question_answer_list)).setEmptyView(view.findViewById(android.R.id.empty));

        doneButton.setOnClickListener(v -> {
            val inspectionData = InspectionData.of(
                    inspectionAttributeValueArrayAdapter.listValues(),
                    inspectionQuestionAnswerArrayAdapter.listAnswers(),
                    observation.getText().toString().trim(),
                    justification.getText().toString().trim());
            // Confirmation is needed whenever InspectionData reports that not all answers are yes,
            // whatever the justification says.
            boolean requiresConfirmation = !inspectionData.isAllAnswersYes();
            confirmOrExecute(requiresConfirmation, () -> {
                inspectionDataConsumer.accept(inspectionData);
                // The fields are cleared only inside this action. If the dialog never runs it, the
                // typed text stays.
                observation.getText().clear();
                justification.getText().clear();
            });
        });

        // Ignores its argument and only empties both lists.
        inspectionFormCleaner = inspectionForm -> {
            inspectionAttributeValueArrayAdapter.clear();
            inspectionQuestionAnswerArrayAdapter.clear();
        };
        inspectionFormFiller = inspectionForm -> {
            inspectionAttributeValueArrayAdapter.addAll(inspectionForm.buildAttributeValues());
            inspectionQuestionAnswerArrayAdapter.addAll(inspectionForm.buildQuestionAnswers());
        };
        // The filler only adds rows, so a reload that skips the cleaner shows every row twice.
        AsyncExecutor.of(() -> buildInspectionForm(productId)).execute(inspectionFormFiller);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        WritingBundle bundle = WritingBundle.of(outState);
        // Keys must match those read in onViewCreated, or restoring falls back to the fields.
        bundle.putOrRemoveLong("PRODUCT_ID", productId);
        bundle.putOrRemoveBoolean("ALL_INSPECTION_ANSWERS_YES", allInspectionAnswersYes);
    }

    /**
     * With confirmation, the action runs from the dialog's callback. Without it, the action runs
     * at once.
     */
    private void confirmOrExecute(boolean requiresConfirmation, Executable method) {
        if (requiresConfirmation) {
            ConfirmDialog.of(getContext())
                    .showInspectionWithNegative(view -> method.execute());
        } else {
            method.execute();
        }
    }

    /**
     * The product gives the inspection type id, and that gives the category id. Attributes are
     * listed by category and questions by inspection type.
     */
    public InspectionForm buildInspectionForm(Long productId) {
        val activity = getActivity();
        val inspectionTypeId = ProductDAO.with(activity).findInspectionTypeIdByProductId(productId);
        val categoryId = InspectionTypeDAO.with(activity).findCategoryIdByInspectionTypeId(inspectionTypeId);
        return InspectionForm.of(
                InspectionAttributeDAO.with(activity).listByCategory(categoryId),
                InspectionQuestionDAO.with(activity).listByInspectionType(inspectionTypeId));
    }

    /**
     * An empty list counts as all answered, so a form with no questions can still enable done when
     * no justification is needed.
     */
    private boolean isAllAnswered(List<InspectionAnswer> inspectionAnswers) {
        for (InspectionAnswer answer : inspectionAnswers) {
            if (answer.getAnswer() == null) {
                return false;
            }
        }
        return true;
    }

}
