/*
 * List adapter that renders each question as a row with a text field, yes/no/NA buttons or a
 * spinner of custom answers, chosen by the question type. Every edit writes the answer into the
 * row's InspectionQuestionAnswer item and then hands the consumer a fresh list of all answers,
 * built in item order by listAnswers. Rows are tagged with their item so getView can reuse a row
 * only for that item, and notifyDataSetChanged after a choice redraws the list with the new
 * colours.
 */
package br.com.prineno.mobcheck.inspection.questionAnswer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.util.Consumer;

import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.R;
import br.com.prineno.mobcheck.inspection.customAnswer.CustomAnswer;
import br.com.prineno.mobcheck.inspection.customAnswer.CustomAnswerDAO;
import br.com.prineno.mobcheck.inspection.customAnswer.CustomAnswerType;

import java.util.ArrayList;
import java.util.List;

public class InspectionQuestionAnswerArrayAdapter extends ArrayAdapter<InspectionQuestionAnswer> {

    /**
     * Receives the complete answer list, not just the changed answer, after every edit or
     * selection.
     */
    private final Consumer<List<InspectionAnswer>> answersConsumer;

    public InspectionQuestionAnswerArrayAdapter(Context context, int resource, Consumer<List<InspectionAnswer>> answersConsumer) {
        super(context, resource);
        this.answersConsumer = answersConsumer;
    }

    /**
     * getView inflates its own layout, so the resource passed up is 0.
     */
    public static InspectionQuestionAnswerArrayAdapter of(Context context, Consumer<List<InspectionAnswer>> answersConsumer) {
        return new InspectionQuestionAnswerArrayAdapter(context, 0, answersConsumer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is kept only when it was built for this same item.
        if (convertView == null || convertView.getTag() != this.getItem(position))
            return this.buildView(parent, position);

        // The tag check uses reference identity, so an equal but distinct item object still gets a
        // new row.
        return convertView;
    }

    /**
     * Inflates a fresh row, tags it with its item and fills the block that matches the question
     * type.
     */
    private View buildView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_inspection_question_answer, parent, false);
        InspectionQuestionAnswer inspectionQuestionAnswer = this.getItem(position);
        view.setTag(inspectionQuestionAnswer);
        switch (inspectionQuestionAnswer.getType()) {
            case TEXT:
                return this.configureTextBlock(view, inspectionQuestionAnswer);
            case YES_NO_NA:
                return this.configureYesNoNABlock(view, inspectionQuestionAnswer);
            case CUSTOM:
                return this.configureCustomBlock(view, inspectionQuestionAnswer);

        }
        // Reached only for a type with no case above, so any new InspectionQuestionType constant
        // needs its own branch here.
        throw CaseException.unimplemented(inspectionQuestionAnswer.getType().name());
    }

    private View configureTextBlock(View view, InspectionQuestionAnswer inspectionQuestionAnswer) {
        ((TextView) view.findViewById(R.id.inspection_question)).setText(inspectionQuestionAnswer.getQuestion());
        view.findViewById(R.id.inspection_answer_text_block).setVisibility(View.VISIBLE);
        view.findViewById(R.id.inspection_answer_yesnona_block).setVisibility(View.GONE);
        EditText editText = view.findViewById(R.id.inspection_answer_text);
        // The saved text is set before the watcher is attached, so filling the field does not
        // report a change to the consumer.
        editText.setText(inspectionQuestionAnswer.getAnswer());
        // Each edit stores the trimmed text on the item and then sends the whole answer list to
        // the consumer.
        editText.addTextChangedListener(inspectionQuestionAnswer.buildTextWatcher(() -> this.answersConsumer.accept(this.listAnswers())));
        return view;
    }

    private View configureYesNoNABlock(View view, InspectionQuestionAnswer inspectionQuestionAnswer) {
        String question = inspectionQuestionAnswer.getQuestion();
        String answer = inspectionQuestionAnswer.getAnswer();
        // An unanswered row uses the soft blue colours; any stored answer, whatever its value,
        // switches to the default blue set.
        int textColorResource = (null == answer) ? R.color.sel_button_text_soft_blue : R.color.sel_button_text_default_blue;
        ColorStateList selectedTextColor = this.getContext().getResources().getColorStateList(textColorResource);
        ((TextView) view.findViewById(R.id.inspection_question)).setText(question);
        view.findViewById(R.id.inspection_answer_text_block).setVisibility(View.GONE);
        view.findViewById(R.id.inspection_answer_yesnona_block).setVisibility(View.VISIBLE);
        // Here any non-null answer gets the default blue background. Each button below is marked
        // selected when the stored answer equals its string, the same "YES", "NO" or "NA" that
        // selectButton stores, and its clicks go to selectButton.
        view.findViewById(R.id.inspection_answer_yesnona_block).setBackgroundResource((null == answer) ? R.color.soft_blue : R.color.default_blue);

        ((Button) view.findViewById(R.id.inspection_answer_yes)).setTextColor(selectedTextColor);
        ((Button) view.findViewById(R.id.inspection_answer_yes)).setSelected((null != answer) && answer.equals("YES"));
        ((Button) view.findViewById(R.id.inspection_answer_yes)).setOnClickListener(v -> this.selectButton(view, inspectionQuestionAnswer, "YES"));

        ((Button) view.findViewById(R.id.inspection_answer_no)).setTextColor(selectedTextColor);
        ((Button) view.findViewById(R.id.inspection_answer_no)).setSelected((null != answer) && answer.equals("NO"));
        ((Button) view.findViewById(R.id.inspection_answer_no)).setOnClickListener(v -> this.selectButton(view, inspectionQuestionAnswer, "NO"));

        ((Button) view.findViewById(R.id.inspection_answer_na)).setTextColor(selectedTextColor);
        ((Button) view.findViewById(R.id.inspection_answer_na)).setSelected((null != answer) && answer.equals("NA"));
        ((Button) view.findViewById(R.id.inspection_answer_na)).setOnClickListener(v -> this.selectButton(view, inspectionQuestionAnswer, "NA"));

        return view;
    }

    /**
     * Fills the custom block with a spinner of the question's custom answers, loaded from
     * CustomAnswerDAO each time the row is built.
     */
    private View configureCustomBlock(View rowView, InspectionQuestionAnswer inspectionQuestionAnswer) {

        final List<CustomAnswer> customAnswers = CustomAnswerDAO.with(rowView.getContext()).getByInspectionQuestionId(inspectionQuestionAnswer.getInspectionQuestionId());

        // Answer texts in the same order as customAnswers, so one spinner position indexes both
        // lists.
        final List options = new ArrayList();

        String question = inspectionQuestionAnswer.getQuestion();
        String answer = inspectionQuestionAnswer.getAnswer();

        ((TextView) rowView.findViewById(R.id.inspection_question)).setText(question);
        rowView.findViewById(R.id.inspection_answer_text_block).setVisibility(View.GONE);
        rowView.findViewById(R.id.inspection_answer_yesnona_block).setVisibility(View.GONE);
        rowView.findViewById(R.id.inspection_answer_custom_block).setVisibility(View.VISIBLE);

        for (CustomAnswer customAnswer: customAnswers) {
            options.add(customAnswer.getAnswer());
        }

        ((Spinner) rowView.findViewById(R.id.answer_spinner)).setSelected(null != answer);
        ((Spinner) rowView.findViewById(R.id.answer_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's options were built from customAnswers in order, so its position
                // picks the matching entry.
                CustomAnswer customAnswer = customAnswers.get(position);

                inspectionQuestionAnswer.setAnswer(customAnswer.getAnswer() , customAnswer.getType());
                // The spinner turns blue for a POSITIVE answer, red for NEGATIVE and gray for NA.
                if (customAnswer.getType().equals(CustomAnswerType.POSITIVE))
                    ((Spinner) rowView.findViewById(R.id.answer_spinner)).setBackgroundColor(getContext().getResources().getColor(R.color.default_blue));
                if (customAnswer.getType().equals(CustomAnswerType.NEGATIVE))
                    ((Spinner) rowView.findViewById(R.id.answer_spinner)).setBackgroundColor(getContext().getResources().getColor(R.color.status_red));
                if (customAnswer.getType().equals(CustomAnswerType.NA))
                    ((Spinner) rowView.findViewById(R.id.answer_spinner)).setBackgroundColor(getContext().getResources().getColor(R.color.gray_700));
                // notifyDataSetChanged redraws the rows; this row is kept when it comes back as
                // convertView for the same item.
                answersConsumer.accept(listAnswers());
                notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Backed by the options list; the closed spinner uses spinner_custom_question and the open
        // list uses the platform dropdown item layout.
        ArrayAdapter arrayAdapter = new ArrayAdapter(
            rowView.getContext(),
            R.layout.spinner_custom_question,
            options
        );

        // With options "Good" and "Bad" and a saved "Bad", the selection set below uses indexOf's
        // 1; a null or unlisted answer gives -1, clamped to 0.
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ((Spinner) rowView.findViewById(R.id.answer_spinner)).setAdapter(arrayAdapter);
        // The spinner starts on the saved answer, or on the first option when there is none; the
        // listener stores the option it starts on once the row is laid out.
        ((Spinner) rowView.findViewById(R.id.answer_spinner)).setSelection(Math.max(0, options.indexOf(answer)));

        return rowView;

    }

    /**
     * Stores a yes/no/NA choice with custom type NA, restyles the row's three buttons and
     * background, and then notifies the consumer and the list.
     */
    private void selectButton(View view, InspectionQuestionAnswer inspectionQuestionAnswer, String answer) {
        inspectionQuestionAnswer.setAnswer(answer, CustomAnswerType.NA);
        // Once a choice is made, the row always uses the answered colour set.
        ColorStateList selectedTextColor = this.getContext().getResources().getColorStateList(R.color.sel_button_text_default_blue);
        view.findViewById(R.id.inspection_answer_yesnona_block).setBackgroundResource(R.color.default_blue);

        ((Button) view.findViewById(R.id.inspection_answer_yes)).setTextColor(selectedTextColor);
        ((Button) view.findViewById(R.id.inspection_answer_yes)).setSelected(answer.equals("YES"));

        ((Button) view.findViewById(R.id.inspection_answer_no)).setTextColor(selectedTextColor);
        ((Button) view.findViewById(R.id.inspection_answer_no)).setSelected(answer.equals("NO"));

        ((Button) view.findViewById(R.id.inspection_answer_na)).setTextColor(selectedTextColor);
        ((Button) view.findViewById(R.id.inspection_answer_na)).setSelected(answer.equals("NA"));

        view.findViewById(R.id.inspection_answer_yesnona_block).requestFocus();
        // The block stays default blue for YES and turns red for NO or gray for NA.
        if (answer.equals("NO"))
            view.findViewById(R.id.inspection_answer_yesnona_block).setBackgroundResource(R.color.status_red);
        else if (answer.equals("NA"))
            view.findViewById(R.id.inspection_answer_yesnona_block).setBackgroundResource(R.color.gray_700);
        // The consumer gets the list before the redraw, with this choice already stored on the
        // item.
        answersConsumer.accept(this.listAnswers());
        this.notifyDataSetChanged();
    }

    /**
     * Builds one InspectionAnswer per item in adapter order, including unanswered items with a
     * null answer.
     */
    public List<InspectionAnswer> listAnswers() {

        List<InspectionAnswer> inspectionAnswers = new ArrayList<>();
        for (int inspectionQuestionAnswerIndex = 0; inspectionQuestionAnswerIndex < this.getCount(); inspectionQuestionAnswerIndex++) {
            inspectionAnswers.add( this.getItem(inspectionQuestionAnswerIndex).toAnswer() );
        }
        return inspectionAnswers;
    }

}
