/*
 * Holds three picture paths and three descriptions as wizard context variables, and rebuilds the
 * views from them each time the step's view is created. A pick button starts a gallery request
 * whose request code is the slot. onActivityResult copies the result to the cache, and setPicture
 * stores the path and shows it. One text watcher writes all three descriptions back on any edit.
 */
package net.ixteto.walktracker.fragments.internal.wikiwizard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.ixteto.walktracker.databinding.FragmentShareAtWikiTripPicturesBinding;

import org.priratra.wizardroid.WizardStep;
import org.priratra.wizardroid.persistence.ContextVariable;

/**
 * Wiki wizard step for up to three pictures, each with a description. A picture picked from the
 * gallery is copied into the cache dir, keeping its extension, because WikiWizardFragment uploads
 * it from that file path and names the wiki file after its extension. A deleted picture becomes
 * an empty path, which WikiWizardFragment skips.
 */
public class WizardStepTripPictures extends WizardStep {
    private static final String TAG = "WizardStepTripPictures";

    /**
     * Null until a picture is picked, then an absolute cache path, or an empty string after
     * delete; the same holds for the other two slots.
     */
    @ContextVariable
    private String selectedPicture1;
    @ContextVariable
    private String pictureDescription1;
    @ContextVariable
    private String selectedPicture2;
    @ContextVariable
    private String pictureDescription2;
    @ContextVariable
    private String selectedPicture3;
    @ContextVariable
    private String pictureDescription3;

    /**
     * Used by setPicture from onActivityResult as well as by onCreateView, so results are applied
     * to the current view.
     */
    private FragmentShareAtWikiTripPicturesBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentShareAtWikiTripPicturesBinding.inflate(inflater, container, false);

        // A null or empty path clears the image view, so slots that were never picked or were
        // deleted show nothing.
        showPicture(binding.imageView1, selectedPicture1);
        showPicture(binding.imageView2, selectedPicture2);
        showPicture(binding.imageView3, selectedPicture3);
        binding.description1.setText(pictureDescription1);
        binding.description2.setText(pictureDescription2);
        binding.description3.setText(pictureDescription3);

        // The request code is the picture's slot, 1 to 3.
        binding.button1.setOnClickListener(v -> pickPicture(1));
        binding.button2.setOnClickListener(v -> pickPicture(2));
        binding.button3.setOnClickListener(v -> pickPicture(3));
        binding.buttonDelete1.setOnClickListener(v -> setPicture(1, ""));
        binding.buttonDelete2.setOnClickListener(v -> setPicture(2, ""));
        binding.buttonDelete3.setOnClickListener(v -> setPicture(3, ""));

        // A single watcher serves all three boxes by rereading each of them, so which box changed
        // does not matter.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                pictureDescription1 = binding.description1.getText().toString();
                pictureDescription2 = binding.description2.getText().toString();
                pictureDescription3 = binding.description3.getText().toString();
            }
        };
        // Added after the texts are restored, so restoring does not go through the watcher.
        binding.description1.addTextChangedListener(watcher);
        binding.description2.addTextChangedListener(watcher);
        binding.description3.addTextChangedListener(watcher);

        return binding.getRoot();
    }

    private void pickPicture(int slot) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The slot number comes back as requestCode in onActivityResult.
        startActivityForResult(intent, slot);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI leaves the slot as it was.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            String path = copyToCache(data.getData());
            // If the copy fails, the slot keeps its earlier picture.
            if (path != null) {
                setPicture(requestCode, path);
            }
        }
    }

    /**
     * Any slot value other than 1 or 2 lands in slot 3.
     */
    private void setPicture(int slot, String path) {
        if (slot == 1) {
            selectedPicture1 = path;
            showPicture(binding.imageView1, path);
        } else if (slot == 2) {
            selectedPicture2 = path;
            showPicture(binding.imageView2, path);
        } else {
            selectedPicture3 = path;
            showPicture(binding.imageView3, path);
        }
    }

    private void showPicture(ImageView imageView, String path) {
        if (path == null || path.isEmpty()) {
            Glide.with(this).clear(imageView);
        } else {
            // Glide is tied to this fragment, so the load follows the fragment's lifecycle.
            Glide.with(this).load(new File(path)).into(imageView);
        }
    }

    /**
     * Each pick gets a file of its own, so a picture picked again for a slot is not mixed up with
     * the one before. Returns null when the content can't be read.
     */
    private String copyToCache(Uri uri) {
        ContentResolver resolver = requireContext().getContentResolver();
        // The extension comes from the content's MIME type, for example image/png gives png.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (extension == null) {
            // The URL fallback yields an empty string when no extension can be found.
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }

        try {
            // createTempFile gives each pick a new unique name in the cache dir; an empty
            // extension gives a name with no suffix.
            File file = File.createTempFile("wiki_picture_",
                    extension.isEmpty() ? "" : "." + extension, requireContext().getCacheDir());
            // Both streams are closed when the copy ends, whether it succeeds or fails.
            try (InputStream in = resolver.openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // The absolute path is what gets stored in the context variable and later loaded by
            // Glide.
            return file.getAbsolutePath();
        } catch (IOException e) {
            // The failure is logged with the URI, and null tells onActivityResult to leave the
            // slot unchanged.
            Log.e(TAG, "copyToCache - " + uri, e);
            return null;
        }
    }
}
