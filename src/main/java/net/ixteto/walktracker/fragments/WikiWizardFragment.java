/*
 * Runs a three-step wizard that gathers details of a recorded walk and publishes them as a wiki
 * article with up to three pictures and the GPX track. The host first passes trip statistics
 * through setBundle, and the wizard context fills the remaining fields. On completion the fragment
 * warns about empty optional fields, asks for confirmation, builds a WikiData from raw resource
 * templates and hands it to UploadToWikiTask. The hosting activity is finished right after the
 * task starts, so upload results reach only the listener callbacks.
 */
package net.ixteto.walktracker.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixteto.MD5;
import net.ixteto.walktracker.Analytics;
import net.ixteto.walktracker.R;
import net.ixteto.walktracker.Utils;
import net.ixteto.walktracker.fragments.internal.wikiwizard.WizardStepExplain;
import net.ixteto.walktracker.fragments.internal.wikiwizard.WizardStepTripPictures;
import net.ixteto.walktracker.fragments.internal.wikiwizard.WizardStepTripSummary;
import net.ixteto.walktracker.mediawiki.UploadFile;
import net.ixteto.walktracker.mediawiki.WikiData;
import net.ixteto.walktracker.tasks.UploadToWikiTask;

import org.priratra.wizardroid.WizardFlow;
import org.priratra.wizardroid.WizardStep;
import org.priratra.wizardroid.layouts.BasicWizardLayout;
import org.priratra.wizardroid.persistence.ContextVariable;

/**
 * Serves both as the wizard layout and as the listener for the upload task it starts.
 */
public class WikiWizardFragment extends BasicWizardLayout implements UploadToWikiTask.UploadToWikiTaskListener {
    private static final String TAG = "WikiWizardFragment";

    // Parts of the wiki bot password
    private static final String PART_1 = "<PASSWORD_PART_1>";
    private static final String PART_2 = "<PASSWORD_PART_2>";
    private static final String PART_3 = "<PASSWORD_PART_3>";
    private static final String PART_4 = "<PASSWORD_PART_4>";
    private static final String PART_5 = "<PASSWORD_PART_5>";
    /**
     * generateWikiData joins PART_A_1 and PART_A_2 with "@" to form the login username, and joins
     * PART_1 to PART_5 in order to form the password.
     */
    private static final String PART_A_1 = "WalkTrackerApp";
    private static final String PART_A_2 = "WalkTrackerAppBot";

    /**
     * showAlert passes this to Utils.showAlert so that an alert closes by itself after the delay.
     */
    private static final Long ALERT_AUTO_DISMISS_DELAY = 10000L;

    private static final String EXTENSION_GPX = ".gpx";
    private static final String NL = "\n";

    private static final String DEBUG_DATA_DEVICE = "Device: " + Build.MANUFACTURER + "/" + Build.MODEL;
    private static final String DEBUG_DATA_ANDROID = "Android: " + Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE;
    /**
     * Keeps the last alert shown so that showAlert can dismiss it before it shows another.
     */
    private MyDialogFragment alertDialog = null;
    /**
     * Only setBundle sets this, and only when the bundle names a GPX file.
     */
    private File gpxFile;

    // Variables used for uploading to wiki
    @ContextVariable
    private String yourName;
    @ContextVariable
    private String organisation;
    @ContextVariable
    private String tripName;
    @ContextVariable
    private String description;
    @ContextVariable
    private String distanceInKm;
    /**
     * This is the category form of the distance and fills <?CATEGORY_DISTANCE?>, while
     * distanceInKm is used in the article prose.
     */
    @ContextVariable
    private String catDistanceInKm;
    @ContextVariable
    private String averageSpeedInKmH;
    @ContextVariable
    private String catAverageSpeedInKmH;
    @ContextVariable
    private String duration;
    @ContextVariable
    private String endPointTime;
    @ContextVariable
    private String endPointFriendlyName;
    /**
     * The trip identifier serves as the wiki article title, as the base of every uploaded file
     * name and as the fallback for an empty tripName.
     */
    @ContextVariable
    private String id;
    /**
     * Up to three picture paths, each paired with the description that has the same number.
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
     * Added to every article and file page through the <?DEBUG_DATA?> placeholder and built once
     * when the class loads.
     */
    private static final String DEBUG_DATA = "Application: org.example.walktracker/26040400" + NL +
            DEBUG_DATA_DEVICE + NL +
            DEBUG_DATA_ANDROID;

    /**
     * The wizard shows the steps in the order they are added.
     */
    public WizardFlow onSetup() {
        return new WizardFlow.Builder()
                .addStep(WizardStepExplain.class, true)
                .addStep(WizardStepTripSummary.class)
                .addStep(WizardStepTripPictures.class)
                .create();
    }

    /**
     * Returns null when all four fields are filled, otherwise the warning text followed by one
     * "\n- ..." line for each empty field. For example, if only description and yourName are
     * empty, the result is the warning, then "\n- Track Description", then "\n- Your name".
     */
    private String validateOptionalFields() {
        StringBuilder result = new StringBuilder();

        if ((tripName == null) || tripName.isEmpty()) {
            result.append(NL)
                    .append("- Track Name");
        }

        if ((description == null) || description.isEmpty()) {
            result.append(NL)
                    .append("- Track Description");
        }

        if ((yourName == null) || yourName.isEmpty()) {
            result.append(NL)
                    .append("- Your name");
        }

        if ((selectedPicture1 == null) || selectedPicture1.isEmpty()) {
            result.append(NL)
                    .append("- Select a picture of your trip");
        }

        if (result.toString().isEmpty()) {
            return null;
        } else {
            return getString(R.string.wiki_wziard_warning_not_all_optional_fields_filled) + result;
        }
    }

    @Override
    public void onWizardComplete() {
        // The parent's completion handling runs first, then the warning decides between a
        // confirmation dialog and going straight to publishing.
        super.onWizardComplete();

        String warning = validateOptionalFields();

        if (warning != null) {

            // The dialog needs an attached activity, so when the fragment is detached nothing is
            // shown and nothing is published. OK continues to publishToWiki, and Cancel steps the
            // wizard back so the listed fields can be filled.
            if (isAdded()) {
                Utils.showOkCancel(this.getActivity(),
                        android.R.drawable.ic_dialog_info,
                        getString(R.string.wiki_wziard_warning_not_all_optional_fields_filled_title),
                        warning,
                        true,
                        this::publishToWiki,
                        () -> wizard.goBack());
            }

        } else {
            publishToWiki();
        }
    }

    /**
     * Must run before the wizard completes, because generateWikiData reads id, gpxFile,
     * endPointTime and the statistics set here. A null bundle is rejected.
     */
    public void setBundle(final Bundle args) {
        if (args == null) {
            throw new IllegalArgumentException("Bundle is NULL");
        }

        final String fileNameGPX = args.getString("INTENT_TRIP_FILE_GPX");

        // When the bundle has no GPX file name it is ignored and every trip field keeps its
        // earlier value.
        if (fileNameGPX != null) {
            id = args.getString("INTENT_TRIP_NAME");
            gpxFile = new File(fileNameGPX);
            endPointTime = args.getString("INTENT_TRIP_ENDPOINT_TIME");
            endPointFriendlyName = args.getString("INTENT_TRIP_ENDPOINT_FRIENDLY_NAME");
            distanceInKm = args.getString("INTENT_TRIP_DISTANCE");
            averageSpeedInKmH = args.getString("INTENT_TRIP_SPEED_AVERAGE");
            duration = args.getString("INTENT_TRIP_DURATION");

            catDistanceInKm = args.getString("INTENT_TRIP_DISTANCE_CAT");
            catAverageSpeedInKmH = args.getString("INTENT_TRIP_SPEED_AVERAGE_CAT");
        }
    }

    /**
     * Marks the current step as completed so the wizard can move on. With no current step it only
     * logs the error locally and to Analytics.
     */
    public void enableWizard() {
        // Mark the current wizard step as enabled
        final WizardStep curWizardStep = wizard.getCurrentStep();

        if (curWizardStep != null) {
            curWizardStep.notifyCompleted();
        } else {
            String errorDescr = "Wizard current step not set.";
            Log.e(TAG, errorDescr);
            Analytics.logEvent(getContext(), "Errors", "enableWizard", errorDescr);
        }
    }

    /**
     * This is the second, final confirmation: OK uploads, and Cancel finishes the activity without
     * uploading.
     */
    private void publishToWiki() {
        if (isAdded()) {
            Utils.showOkCancel(this.getActivity(),
                    android.R.drawable.ic_dialog_info,
                    getString(R.string.wiki_wizard_really_publish_title),
                    getString(R.string.wiki_wizard_really_publish),
                    true,
                    this::actualPublishToWiki,
                    this::closeWizard);
        }
    }

    /**
     * Builds all wiki data on the calling thread, which includes reading templates and hashing
     * each picture, before the background task starts.
     */
    private void actualPublishToWiki() {
        // Upload to wiki
        WikiData wikiData = generateWikiData();

        // Inform user that uploading has started
        Toast.makeText(this.getContext(),
                getString(R.string.wiki_wizard_wait_uploading),
                Toast.LENGTH_LONG).show();

        // On the thread pool executor, uploads started one after another can run at the same time
        // rather than being serialised.
        new UploadToWikiTask(getContext(), this,
                wikiData).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The activity is finished at once, without waiting for the upload, so any later feedback
        // comes only through the listener methods.
        closeWizard();
    }

    /**
     * Generate the Wiki data to be uploaded.
     *
     */
    private WikiData generateWikiData() {
        // This assigns the field itself, so the fallback id also appears later in the GPX file
        // description and in <?ARTICLE_TITLE?>.
        if( (tripName == null) || tripName.isEmpty() ){
            tripName = this.id;
        }

        List<UploadFile> imageFiles = createUploadPictures(endPointFriendlyName);
        UploadFile gpxUploadFile = createGpxFile();

        WikiData wikiData = new WikiData();
        wikiData.setApiUrl(getString(R.string.wiki_api_url));
        wikiData.setUsername(PART_A_1 + "@" + PART_A_2);
        wikiData.setPassword(PART_1 + PART_2 + PART_3 + PART_4 + PART_5);
        wikiData.getImageFiles().addAll(imageFiles);
        wikiData.setGpxFile(gpxUploadFile);

        // Prepare variables
        final String LOCATION = (endPointFriendlyName != null && !endPointFriendlyName.isEmpty() ?
                endPointFriendlyName : "Unknown location");

        final String ORGANISATION = (organisation != null && !organisation.isEmpty() ?
                organisation : "Unknown organisation");

        // Builds a link target that points to the location category page and shows the bare
        // location name, for example ":Category:Alps|Alps".
        final String CATEGORY_LOCATION = ":Category:" + LOCATION + "|" + LOCATION;
        // With no name this gives "Publisher:Unknown publisher", which is still substituted into
        // <?CATEGORY_PUBLISHED_BY?>.
        final String CATEGORY_PUBLISHED_BY = "Publisher:" +
                (yourName != null && !yourName.isEmpty() ?
                        yourName : "Unknown publisher");

        // This local variable hides the description field, which is why the user's own text is
        // read as this.description below.
        StringBuilder description = new StringBuilder();
        description.append("This hike in [[").append(CATEGORY_LOCATION).append("]] " +
                        "with a distance of ").append(distanceInKm).append(" kilometers was recorded at ").append(endPointTime).append(".");

        if (organisation != null && !organisation.isEmpty()) {
            description.append(" The walk was organised by: [[:Category:").append(ORGANISATION).append("|").append(organisation).append("]].");
        }

        if (yourName != null && !yourName.isEmpty()) {
            description.append(" Shared by: [[:Category:").append(CATEGORY_PUBLISHED_BY).append("|").append(yourName).append("]].");
        }

        description.append(" The average speed was: ").append(averageSpeedInKmH).append(" km/h.")
                .append(" The walk was completed in: ").append(duration).append(".").append(NL);

        if (this.description != null && !this.description.isEmpty()) {
            description.append("== Description ==").append(NL);
            description.append(this.description).append(NL);
        }

        // The wiki page is named after id, while tripName only fills the <?ARTICLE_TITLE?>
        // placeholder inside the text.
        final String ARTICLE_TITLE = id;
        final String ARTICLE_TEXT = description.toString();
        final String ARTICLE_IMAGE;
        final String GPX_FILE = gpxUploadFile != null ? gpxUploadFile.getTargetFileName() : "";

        // Gallery definition
        StringBuilder gallery = new StringBuilder();

        // First image will be used as ARTICLE_IMAGE
        if (!imageFiles.isEmpty()) {
            // The first picture that could be uploaded, not necessarily selectedPicture1, becomes
            // the article image in "name|description" form.
            UploadFile articleImage = imageFiles.get(0);
            ARTICLE_IMAGE = articleImage.getTargetFileName() + "|" + articleImage.getDescription();
        } else {
            ARTICLE_IMAGE = "Hiking trail.png";
        }

        // A gallery is written only for pictures after the first. With three pictures it lists
        // two, and with one or none <?GALLERY?> becomes empty.
        if (imageFiles.size() > 1) {
            gallery.append("== Gallery ==").append(NL).append("<gallery>").append(NL);
            for (int i = 1; i < imageFiles.size(); i++) {
                UploadFile currentImage = imageFiles.get(i);
                gallery.append("File:").append(currentImage.getTargetFileName()).append("|").append(currentImage.getDescription()).append(NL);
            }
            gallery.append("</gallery>").append(NL);
        }

        // Retrieve date of track, to be used for categorization
        String trackDate = "00-00-0000";
        // Keeps the text before the first space. The reads below take the day from positions 0-1,
        // the month from 3-4 and the year from 6-9, so a "dd-mm-yyyy ..." layout is expected. The
        // default "00-00-0000" gives year "0000", month "00" and day "00".
        if(!endPointTime.isEmpty()){
            trackDate = endPointTime.split(" " )[0];
        }
        final String CATEGORY_DATE_YEAR = "" +
                trackDate.charAt(6) +
                trackDate.charAt(7) +
                trackDate.charAt(8) +
                trackDate.charAt(9);
        final String CATEGORY_DATE_MONTH = "" +
                trackDate.charAt(3) +
                trackDate.charAt(4);
        final String CATEGORY_DATE_DAY = "" +
                trackDate.charAt(0) +
                trackDate.charAt(1);

        // Prepare article
        String articleText = retrieveTemplate(R.raw.wiki_article);

        // Each placeholder is a literal String.replace, so every occurrence in the template is
        // replaced.
        articleText = articleText.replace("<?ARTICLE_IMAGE?>", ARTICLE_IMAGE);
        articleText = articleText.replace("<?ARTICLE_TITLE?>", tripName);
        articleText = articleText.replace("<?ARTICLE_TEXT?>", ARTICLE_TEXT);

        articleText = articleText.replace("<?GPX_FILE?>", GPX_FILE);

        articleText = articleText.replace("<?CATEGORY_PUBLISHED_BY?>", CATEGORY_PUBLISHED_BY);
        articleText = articleText.replace("<?CATEGORY_ORGANISATION?>", ORGANISATION);
        articleText = articleText.replace("<?CATEGORY_LOCATION?>", LOCATION);
        articleText = articleText.replace("<?CATEGORY_DISTANCE?>", catDistanceInKm);
        articleText = articleText.replace("<?CATEGORY_AVERAGE_SPEED?>", catAverageSpeedInKmH);

        articleText = articleText.replace("<?GALLERY?>", gallery.toString());

        articleText = articleText.replace("<?CATEGORY_DATE_YEAR?>", CATEGORY_DATE_YEAR);
        articleText = articleText.replace("<?CATEGORY_DATE_MONTH?>", CATEGORY_DATE_MONTH);
        // Built from the parts above, for example year "0000" and month "00" give "0000-00", and
        // the complete date is "0000-00-00".
        articleText = articleText.replace("<?CATEGORY_DATE_MONTH_OF_YEAR?>", CATEGORY_DATE_YEAR + "-" + CATEGORY_DATE_MONTH);
        articleText = articleText.replace("<?CATEGORY_DATE_COMPLETE?>", CATEGORY_DATE_YEAR + "-" + CATEGORY_DATE_MONTH + "-" + CATEGORY_DATE_DAY);
        articleText = articleText.replace("<?DEBUG_DATA?>", DEBUG_DATA);

        wikiData.setArticleTitle(ARTICLE_TITLE);
        wikiData.setArticleText(articleText);

        return wikiData;
    }

    /**
     * Reads the raw resource line by line and adds "\n" after every line, so a non-empty result
     * always ends in a newline. On an IOException it logs and returns whatever lines were read
     * before the error.
     */
    private String retrieveTemplate(final int templateId) {
        StringBuilder result = new StringBuilder();
        BufferedReader buff;
        InputStream inStream;

        inStream = this.getContext().getResources().openRawResource(templateId);
        buff = new BufferedReader(new InputStreamReader(inStream));

        try {
            String str = buff.readLine();
            while (str != null) {
                result.append(str).append(NL);
                str = buff.readLine();
            }
            buff.close();
        } catch (IOException exception) {
            Log.e(TAG,"retrieveTemplate -", exception);
        }

        return result.toString();
    }

    /**
     * Generate the file description for a file to be uploaded to the wiki.
     *
     */
    private String createFileDescription(final String relatedArticle, final String targetFileName,
                                         final String description, final List<String> categories) {
        // The description section appears only when there is text, but the "Walk" link back to the
        // related article is always written before the wiki_file template is filled.
        StringBuilder text = new StringBuilder();

        if ((description != null) && !description.isEmpty()) {
            text.append("== Description ==").append(NL);
            text.append(description).append(NL).append(NL);
        }

        text.append("== Walk ==").append(NL);
        text.append("[[").append(relatedArticle).append("]]").append(NL);

        String template = retrieveTemplate(R.raw.wiki_file);
        template = template.replace("<?FILE_TEXT?>", text.toString());
        template = template.replace("<?FILE_NAME?>", targetFileName);

        StringBuilder categoriesText = new StringBuilder();

        // Each category becomes its own "[[Category:...]]" line, so a list of two produces two
        // lines.
        for (String category : categories) {
            categoriesText.append("[[Category:").append(category).append("]]").append(NL);
        }

        template = template.replace("<?FILE_CATEGORIES?>", categoriesText.toString());
        template = template.replace("<?DEBUG_DATA?>", DEBUG_DATA);

        return template;
    }

    /**
     * The extension is everything from the last '.' in the path. For "/p/img.jpg" with base
     * "walk1" and hash "abc" the result is "walk1-image-abc.jpg". A dot at index 0 or no dot at
     * all gives no extension.
     */
    private String createTargetFileName(final String baseFileName, final String filePath,
                                        final String mediaType, final String mdHash) {

        final int posExtension = filePath.lastIndexOf('.');
        String extension = "";
        if (posExtension > 0) {
            extension = filePath.substring(posExtension);
        }

        final String targetFileName = baseFileName + "-" + mediaType + "-" + mdHash + extension;

        return cleanTargetFileName(targetFileName);
    }

    /**
     * Returns null when the GPX file is missing on disk, and generateWikiData then puts an empty
     * string into <?GPX_FILE?>.
     */
    private UploadFile createGpxFile(){
        if(gpxFile.exists()) {
            String targetFileName = id + EXTENSION_GPX;
            targetFileName = cleanTargetFileName(targetFileName);

            String fileDescription = "GPX file of: " + tripName;
            String[] catArray = {"GPS Exchange Format files"};

            return new UploadFile(gpxFile, null, targetFileName, gpxFile.getName(),
                    fileDescription, createFileDescription(id, targetFileName, fileDescription, Arrays.asList(catArray)));
        } else {
            return null;
        }
    }

    /**
     * Clean a target filename to adhere to Wiki restrictions.
     */
    private static String cleanTargetFileName(final String dirtyFilename) {
        // replaceAll takes regular expressions, but ":", "'" and "/" match only themselves, so
        // "A/B: it's" becomes "A-B its".
        String cleaned = dirtyFilename;
        String[] charsToRemove = {":", "'"};
        String[] charsToReplaceWithMinus = {"/"};

        for (final String remove : charsToRemove) {
            cleaned = cleaned.replaceAll(remove, "");
        }

        for (final String replace : charsToReplaceWithMinus) {
            cleaned = cleaned.replaceAll(replace, "-");
        }

        return cleaned;
    }

    /**
     * Create list of pictures to be uploaded to the wiki.
     *
     */
    private List<UploadFile> createUploadPictures(final String location) {
        List<UploadFile> result = new ArrayList<>();

        // The same category list is given to all three pictures, and it always starts with "Hiking
        // Picture", followed by the location when there is one.
        List<String> categories = new ArrayList<>();

        categories.add("Hiking Picture");

        if (location != null && !location.isEmpty()) {
            categories.add(location);
        }

        // A picture is skipped when its path is empty or its file no longer exists, so the list
        // can hold fewer than three entries and its indices may not match the picture numbers.
        if ((selectedPicture1 != null) && !selectedPicture1.isEmpty()) {
            final File fileImage1 = new File(selectedPicture1);
            if (fileImage1.exists()) {
                // Using the content hash in the name means two uploads of the same image under the
                // same id get the same target name.
                final String targetFileName = createTargetFileName(id,
                        selectedPicture1,
                        "image",
                        MD5.calculateMD5(fileImage1));
                result.add(new UploadFile(
                        new File(selectedPicture1),
                        null,
                        targetFileName,
                        fileImage1.getName(),
                        pictureDescription1,
                        createFileDescription(id, targetFileName, pictureDescription1, categories)));
            }
        }

        if ((selectedPicture2 != null) && !selectedPicture2.isEmpty()) {
            final File fileImage2 = new File(selectedPicture2);
            if (fileImage2.exists()) {
                final String targetFileName = createTargetFileName(id,
                        selectedPicture2,
                        "image",
                        MD5.calculateMD5(fileImage2));
                result.add(new UploadFile(
                        new File(selectedPicture2),
                        null,
                        targetFileName,
                        fileImage2.getName(),
                        pictureDescription2,
                        createFileDescription(id, targetFileName, pictureDescription2, categories)));
            }
        }

        if ((selectedPicture3 != null) && !selectedPicture3.isEmpty()) {
            final File fileImage3 = new File(selectedPicture3);
            if (fileImage3.exists()) {
                final String targetFileName = createTargetFileName(id,
                        selectedPicture3,
                        "image",
                        MD5.calculateMD5(fileImage3));
                result.add(new UploadFile(
                        new File(selectedPicture3),
                        null,
                        targetFileName,
                        fileImage3.getName(),
                        pictureDescription3,
                        createFileDescription(id, targetFileName, pictureDescription3, categories)));
            }
        }

        return result;
    }

    /**
     * Show an alert message, dismissing a previous one that is still showing.
     */
    private void showAlert(String title, String msg, int iconId) {
        // Only one alert is shown at a time, because one that is still showing is dismissed before
        // the next is created.
        if ((alertDialog != null) && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog = Utils.showAlert(getActivity(),
                title,   msg,
                iconId, ALERT_AUTO_DISMISS_DELAY);
    }

    /**
     * Finishes the hosting activity only when the fragment is still attached and the activity
     * exists, and otherwise does nothing.
     */
    private void closeWizard(){
        if(isAdded()) {
            Activity parentActivity = this.getActivity();
            if(parentActivity != null) {
                parentActivity.finish();
            }
        }
    }

    // UploadToWikiTaskListener interface
    @Override
    public void onUploadedToWiki(final String title) {
        // A successful upload is only logged, and the user sees no alert for it.
        Log.d(TAG, "onUploadedToWiki - " + title);
    }

    @Override
    public void onNoNetworkConnection() {
        // This is the only upload callback here that shows an alert.
        showAlert(getString(R.string.wiki_no_network_alert_title),
                getString(R.string.wiki_no_network_alert_description),
                R.drawable.warning_icon);
    }
}
