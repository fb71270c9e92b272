package net.ixteto.walktracker.fragments.internal.wikiwizard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.ixteto.walktracker.databinding.FragmentShareAtWikiTripSummaryBinding;

import org.priratra.wizardroid.WizardStep;
import org.priratra.wizardroid.persistence.ContextVariable;

/**
 * Wiki wizard step for the trip's name and description and the sharer's name and organisation.
 * The fields follow the text boxes as the user types; the wizard hands them to
 * WikiWizardFragment by name. id is the article name, shown only.
 */
public class WizardStepTripSummary extends WizardStep {
    @ContextVariable
    private String tripName;
    @ContextVariable
    private String description;
    @ContextVariable
    private String yourName;
    @ContextVariable
    private String organisation;
    @ContextVariable
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentShareAtWikiTripSummaryBinding binding =
                FragmentShareAtWikiTripSummaryBinding.inflate(inflater, container, false);

        binding.textViewId.setText(id);
        binding.editTextTripName.setText(tripName);
        binding.editTextDescription.setText(description);
        binding.editTextYourName.setText(yourName);
        binding.editTextOrganisation.setText(organisation);

        // The watcher is added after the texts are set, and reads all four boxes on every change.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tripName = binding.editTextTripName.getText().toString();
                description = binding.editTextDescription.getText().toString();
                yourName = binding.editTextYourName.getText().toString();
                organisation = binding.editTextOrganisation.getText().toString();
            }
        };
        binding.editTextTripName.addTextChangedListener(watcher);
        binding.editTextDescription.addTextChangedListener(watcher);
        binding.editTextYourName.addTextChangedListener(watcher);
        binding.editTextOrganisation.addTextChangedListener(watcher);

        return binding.getRoot();
    }
}
