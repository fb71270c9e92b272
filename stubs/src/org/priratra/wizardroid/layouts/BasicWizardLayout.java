// Stand-in for WizarDroid's BasicWizardLayout, written from the callers (WikiWizardFragment and
// WikiWizardActivity), not from the library's source.
package org.priratra.wizardroid.layouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.priratra.wizardroid.R;
import org.priratra.wizardroid.Wizard;
import org.priratra.wizardroid.WizardFlow;

/**
 * A wizard screen: the current step above a Previous / Next button bar. Next stays disabled on a
 * required step until it completes and reads Finish on the last step.
 */
public abstract class BasicWizardLayout extends Fragment {
    protected Wizard wizard;
    private Button previousButton;
    private Button nextButton;

    public abstract WizardFlow onSetup();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wizard = new Wizard(this, onSetup());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizardroid_basic_wizard, container, false);
        previousButton = view.findViewById(R.id.wizard_previous_button);
        nextButton = view.findViewById(R.id.wizard_next_button);
        previousButton.setOnClickListener(v -> wizard.goBack());
        nextButton.setOnClickListener(v -> wizard.goNext());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wizard.start();
        updateButtons();
    }

    /** Called by the wizard after Finish, once the last step's context variables are copied. */
    public void onWizardComplete() {
    }

    public void updateButtons() {
        if (nextButton != null) {
            previousButton.setEnabled(wizard.getCurrentStepPosition() > 0);
            nextButton.setEnabled(wizard.canGoNext());
            nextButton.setText(wizard.isLastStep() ? R.string.action_finish : R.string.action_next);
        }
    }
}
