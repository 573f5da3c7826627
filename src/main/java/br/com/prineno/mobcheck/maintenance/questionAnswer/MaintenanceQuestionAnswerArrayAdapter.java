/*
 * ListView adapter that draws each MaintenanceQuestionAnswer as either a text field or a YES/NO/NA
 * button block, depending on its type. Every edit first mutates the item's answer, then passes the
 * full, freshly built answer list to answersConsumer. Each row view is tagged with its item, so
 * getView reuses a row only for that same item.
 */
package br.com.prineno.mobcheck.maintenance.questionAnswer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import br.com.prineno.mobcheck.CaseException;
import br.com.prineno.mobcheck.R;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceQuestionAnswerArrayAdapter extends ArrayAdapter<MaintenanceQuestionAnswer> {

    /**
     * Receives the whole list from listAnswers after every text change and every button press, not
     * just the changed answer.
     */
    private final Consumer<List<MaintenanceAnswer>> answersConsumer;

    public MaintenanceQuestionAnswerArrayAdapter(@NonNull Context context,
                                                 int resource,
                                                 Consumer<List<MaintenanceAnswer>> answersConsumer) {
        super(context, resource);
        this.answersConsumer = answersConsumer;
    }

    public static MaintenanceQuestionAnswerArrayAdapter of(Context context, Consumer<List<MaintenanceAnswer>> answersConsumer) {
        // Resource 0 is passed because buildView inflates its own layout and getView is
        // overridden, so the superclass never uses this value.
        return new MaintenanceQuestionAnswerArrayAdapter(context, 0, answersConsumer);
    }

    /**
     * The tag check uses reference inequality, so a different but equal item instance still forces
     * a rebuild; a rebuilt row gets its own new TextWatcher instead of a second one piled onto a
     * reused EditText.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is kept only when it was built for this same item.
        return convertView == null || convertView.getTag() != getItem(position) ? buildView(parent, position) : convertView;
    }

    /**
     * attachToRoot is false because the ListView attaches rows itself; the tag is set before
     * configuration so getView can match this view to its item later.
     */
    private View buildView(@NonNull ViewGroup parent, int position) {
        final View view = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.li_maintenance_question_answer, parent, false);

        final MaintenanceQuestionAnswer maintenanceQuestionAnswer = getItem(position);
        view.setTag(maintenanceQuestionAnswer);

        switch (maintenanceQuestionAnswer.getType()) {
            case TEXT: return configureTextBlock(view, maintenanceQuestionAnswer);
            case YES_NO_NA: return configureYesNoNABlock(view, maintenanceQuestionAnswer);
            // Any MaintenanceQuestionType constant without a case here throws
            // CaseException.unimplemented the first time its row is drawn.
            default: throw CaseException.unimplemented(maintenanceQuestionAnswer.getType().name());
        }
    }

    private View configureTextBlock(View view, MaintenanceQuestionAnswer maintenanceQuestionAnswer) {
        ((TextView) view.findViewById(R.id.maintenance_question))
                .setText(maintenanceQuestionAnswer.getQuestion());

        view.findViewById(R.id.maintenance_answer_text_block)
            .setVisibility(View.VISIBLE);
        view.findViewById(R.id.maintenance_answer_yesnona_block)
            .setVisibility(View.GONE);

        final EditText textAnswerView = view.findViewById(R.id.maintenance_answer_text);
        // The saved answer is filled in before the watcher is attached, so pre-filling does not
        // fire afterTextChanged or push answers to the consumer.
        textAnswerView.setText(maintenanceQuestionAnswer.getAnswer());
        // Each edit updates this item's answer, then sends the complete answer list, including
        // every other row.
        textAnswerView.addTextChangedListener(maintenanceQuestionAnswer.buildTextWatcher(() -> answersConsumer.accept(listAnswers())));

        return view;
    }

    private View configureYesNoNABlock(View view, MaintenanceQuestionAnswer maintenanceQuestionAnswer) {
        final String question = maintenanceQuestionAnswer.getQuestion();
        final String answer = maintenanceQuestionAnswer.getAnswer();
        // A null answer means unanswered and selects the soft-blue text palette; any stored
        // answer, even an empty string, selects default blue.
        final @ColorRes int textColorResource = answer == null ? R.color.sel_button_text_soft_blue : R.color.sel_button_text_default_blue;
        final ColorStateList colorStateList = getContext().getResources().getColorStateList(textColorResource);

        ((TextView) view.findViewById(R.id.maintenance_question))
                .setText(question);

        view.findViewById(R.id.maintenance_answer_text_block)
            .setVisibility(View.GONE);
        view.findViewById(R.id.maintenance_answer_yesnona_block)
            .setVisibility(View.VISIBLE);
        // Follows the same null rule as the text colour. An answer already saved as NO or NA is
        // still drawn default blue here; only selectButton applies the red and gray backgrounds.
        view.findViewById(R.id.maintenance_answer_yesnona_block)
            .setBackgroundResource(answer == null ? R.color.soft_blue : R.color.default_blue);

        ((Button) view.findViewById(R.id.maintenance_answer_yes)).setTextColor(colorStateList);
        ((Button) view.findViewById(R.id.maintenance_answer_yes)).setSelected(answer != null && answer.equals("YES"));
        ((Button) view.findViewById(R.id.maintenance_answer_yes)).setOnClickListener(unused -> selectButton(view, maintenanceQuestionAnswer, "YES"));

        ((Button) view.findViewById(R.id.maintenance_answer_no)).setTextColor(colorStateList);
        ((Button) view.findViewById(R.id.maintenance_answer_no)).setSelected(answer != null && answer.equals("NO"));
        ((Button) view.findViewById(R.id.maintenance_answer_no)).setOnClickListener(unused -> selectButton(view, maintenanceQuestionAnswer, "NO"));

        ((Button) view.findViewById(R.id.maintenance_answer_na)).setTextColor(colorStateList);
        ((Button) view.findViewById(R.id.maintenance_answer_na)).setSelected(answer != null && answer.equals("NA"));
        ((Button) view.findViewById(R.id.maintenance_answer_na)).setOnClickListener(unused -> selectButton(view, maintenanceQuestionAnswer, "NA"));

        return view;
    }

    /**
     * Records the chosen value and restyles this row in place. It resets the default-blue palette,
     * selects exactly one button, publishes the answers, and then recolours the block for NO or
     * NA.
     */
    private void selectButton(View view, MaintenanceQuestionAnswer maintenanceQuestionAnswer, String answer) {
        maintenanceQuestionAnswer.setAnswer(answer);

        final ColorStateList colorStateList = getContext().getResources()
                                                          .getColorStateList(R.color.sel_button_text_default_blue);

        // Reset first so that moving from NO to YES clears the red background; YES keeps this
        // default blue.
        view.findViewById(R.id.maintenance_answer_yesnona_block)
            .setBackgroundResource(R.color.default_blue);

        ((Button) view.findViewById(R.id.maintenance_answer_yes)).setTextColor(colorStateList);
        ((Button) view.findViewById(R.id.maintenance_answer_yes)).setSelected(answer.equals("YES"));

        ((Button) view.findViewById(R.id.maintenance_answer_no)).setTextColor(colorStateList);
        ((Button) view.findViewById(R.id.maintenance_answer_no)).setSelected(answer.equals("NO"));

        ((Button) view.findViewById(R.id.maintenance_answer_na)).setTextColor(colorStateList);
        ((Button) view.findViewById(R.id.maintenance_answer_na)).setSelected(answer.equals("NA"));

        // Called after setAnswer, so the published list already contains the new choice.
        answersConsumer.accept(listAnswers());

        // Example: pressing NO sets the block to status_red, pressing NA sets it to gray_700, and
        // pressing YES leaves the default blue set above.
        if (answer.equals("NO")) {
            view.findViewById(R.id.maintenance_answer_yesnona_block).setBackgroundResource(R.color.status_red);
        } else if (answer.equals("NA")) {
            view.findViewById(R.id.maintenance_answer_yesnona_block).setBackgroundResource(R.color.gray_700);
        }

        // The ListView calls getView again; because the tag still matches the item, the same row
        // view comes back with its colours intact.
        notifyDataSetChanged();
    }

    /**
     * Builds one MaintenanceAnswer per adapter item, in adapter order. Unanswered questions are
     * included with a null answer, every entry has a null maintenanceId, and an empty adapter
     * yields an empty list.
     */
    public List<MaintenanceAnswer> listAnswers() {
        final List<MaintenanceAnswer> answers = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {
            answers.add(getItem(i).toAnswer());
        }

        return answers;
    }
}
