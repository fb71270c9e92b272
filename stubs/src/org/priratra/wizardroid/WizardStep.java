// Stand-in for WizarDroid's WizardStep, written from the callers (WikiWizardFragment and its wizard
// steps), not from the library's source.
package org.priratra.wizardroid;

import androidx.fragment.app.Fragment;

import org.priratra.wizardroid.layouts.BasicWizardLayout;

/**
 * One page of a wizard, shown inside a BasicWizardLayout. A required step lets the user go on only
 * after notifyCompleted.
 */
public class WizardStep extends Fragment {
    private boolean completed = false;

    public boolean isCompleted() {
        return completed;
    }

    public void notifyCompleted() {
        completed = true;
        if (getParentFragment() instanceof BasicWizardLayout) {
            ((BasicWizardLayout) getParentFragment()).updateButtons();
        }
    }
}
