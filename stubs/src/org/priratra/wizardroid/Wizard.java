// Stand-in for WizarDroid's Wizard, written from the callers (WikiWizardFragment, WikiWizardActivity
// and BasicWizardLayout), not from the library's source.
package org.priratra.wizardroid;

import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;

import org.priratra.wizardroid.layouts.BasicWizardLayout;
import org.priratra.wizardroid.persistence.ContextVariable;

/**
 * Runs a WizardFlow in the host's step container. Each step after the first goes on the host's
 * child back stack, so the back stack size is the current position and popping it goes back.
 * The @ContextVariable fields are copied by name from the host into each step shown, and from a
 * step back into the host when it is left or the wizard completes.
 */
public class Wizard implements FragmentManager.OnBackStackChangedListener {
    private final BasicWizardLayout host;
    private final WizardFlow flow;
    private final FragmentManager fragmentManager;
    private WizardStep shownStep;

    public Wizard(BasicWizardLayout host, WizardFlow flow) {
        this.host = host;
        this.flow = flow;
        fragmentManager = host.getChildFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
    }

    /** Shows the first step, unless the child fragment manager already restored one. */
    public void start() {
        if (getCurrentStep() == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.step_container, createStep(0))
                    .commitNow();
        }
        shownStep = getCurrentStep();
    }

    public WizardStep getCurrentStep() {
        return (WizardStep) fragmentManager.findFragmentById(R.id.step_container);
    }

    public int getCurrentStepPosition() {
        return fragmentManager.getBackStackEntryCount();
    }

    public boolean isLastStep() {
        return getCurrentStepPosition() == flow.getStepsCount() - 1;
    }

    public boolean canGoNext() {
        WizardStep step = getCurrentStep();
        return step != null && (!flow.isStepRequired(getCurrentStepPosition()) || step.isCompleted());
    }

    /** Shows the next step, or completes the wizard on the last one. */
    public void goNext() {
        copyContextVariables(getCurrentStep(), host);
        if (isLastStep()) {
            host.onWizardComplete();
        } else {
            fragmentManager.beginTransaction()
                    .replace(R.id.step_container, createStep(getCurrentStepPosition() + 1))
                    .addToBackStack(null)
                    .commit();
        }
    }

    public void goBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onBackStackChanged() {
        copyContextVariables(shownStep, host);
        shownStep = getCurrentStep();
        copyContextVariables(host, shownStep);
        host.updateButtons();
    }

    private WizardStep createStep(int position) {
        WizardStep step = (WizardStep) fragmentManager.getFragmentFactory()
                .instantiate(host.requireContext().getClassLoader(), flow.getStep(position).getName());
        copyContextVariables(host, step);
        return step;
    }

    /** Copies each non-null @ContextVariable field of source to the field of that name in target. */
    private static void copyContextVariables(Object source, Object target) {
        if (source == null || target == null) {
            return;
        }
        try {
            for (Class<?> c = source.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(ContextVariable.class)) {
                        field.setAccessible(true);
                        Object value = field.get(source);
                        Field targetField = findContextVariable(target.getClass(), field.getName());
                        if (value != null && targetField != null) {
                            targetField.set(target, value);
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field findContextVariable(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && field.isAnnotationPresent(ContextVariable.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
