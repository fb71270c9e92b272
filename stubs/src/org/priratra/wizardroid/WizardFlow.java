// Stand-in for WizarDroid's WizardFlow, written from the callers (WikiWizardFragment.onSetup), not
// from the library's source.
package org.priratra.wizardroid;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered steps of a wizard, each with whether it must be completed before Next.
 */
public class WizardFlow {
    private final List<Class<? extends WizardStep>> steps;
    private final List<Boolean> required;

    private WizardFlow(Builder builder) {
        steps = builder.steps;
        required = builder.required;
    }

    public int getStepsCount() {
        return steps.size();
    }

    public Class<? extends WizardStep> getStep(int position) {
        return steps.get(position);
    }

    public boolean isStepRequired(int position) {
        return required.get(position);
    }

    public static class Builder {
        private final List<Class<? extends WizardStep>> steps = new ArrayList<>();
        private final List<Boolean> required = new ArrayList<>();

        public Builder addStep(Class<? extends WizardStep> step) {
            return addStep(step, false);
        }

        public Builder addStep(Class<? extends WizardStep> step, boolean isRequired) {
            steps.add(step);
            required.add(isRequired);
            return this;
        }

        public WizardFlow create() {
            return new WizardFlow(this);
        }
    }
}
