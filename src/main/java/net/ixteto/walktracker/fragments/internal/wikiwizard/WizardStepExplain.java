package net.ixteto.walktracker.fragments.internal.wikiwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.ixteto.walktracker.databinding.FragmentShareAtWikiExplainBinding;

import org.priratra.wizardroid.WizardStep;

/**
 * First wiki wizard step: explains the upload. It is a required step, completed by
 * WikiWizardFragment.enableWizard once the wiki has no article for the trip yet.
 */
public class WizardStepExplain extends WizardStep {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return FragmentShareAtWikiExplainBinding.inflate(inflater, container, false).getRoot();
    }
}
