/*
 * Shows an AlertDialog whose title, message, icon, yes/no wording and auto-dismiss delay are read
 * from the arguments bundle written by newInstance, so each getter throws if the fragment was
 * built without arguments. Click listeners live in plain fields and must be set before
 * onCreateDialog runs, because that is where the button layout is chosen. onStart arms a
 * main-thread timer that dismisses the dialog and onStop cancels it, so the countdown restarts
 * from zero each time the fragment starts again.
 */
package net.ixteto.walktracker.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import net.ixteto.walktracker.R

class MyDialogFragment : DialogFragment() {

    /**
     * Held only in memory, not in the arguments bundle; when null its button is still shown
     * (unless a neutral listener is set), and a click then just closes the dialog.
     */
    private var positiveButtonListener: PositiveButtonListener? = null
    private var negativeButtonListener: NegativeButtonListener? = null
    /**
     * A non-null value switches the dialog to a single OK button and drops the positive and
     * negative buttons.
     */
    private var neutralButtonListener: NeutralButtonListener? = null

    fun setPositiveButtonListener(l: PositiveButtonListener) {
        this.positiveButtonListener = l
    }

    fun setNegativeButtonListener(l: NegativeButtonListener) {
        this.negativeButtonListener = l
    }

    fun setNeutralButtonListener(l: NeutralButtonListener) {
        this.neutralButtonListener = l
    }

    fun getTitle(): String? {
        return requireArguments().getString(ARG_TITLE)
    }

    fun getMessage(): String? {
        return requireArguments().getString(ARG_MESSAGE)
    }

    fun getYesNoDialog(): Boolean {
        return requireArguments().getBoolean(ARG_YES_NO_DIALOG)
    }

    @DrawableRes
    fun getImageResource(): Int {
        return requireArguments().getInt(ARG_IMAGE_RESOURCE)
    }

    fun getAutoDismissDelay(): Long {
        return requireArguments().getLong(ARG_AUTOMATIC_DISMISS_DELAY)
    }

    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val dismissRunnable = Runnable {
        // Allowing state loss avoids an exception if the timer fires after the host has saved its
        // state.
        dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        val delay = getAutoDismissDelay()
        // Zero or a negative delay disables auto-dismiss; for example, 3000 closes the dialog
        // three seconds after each onStart.
        if (delay > 0)
            handler.postDelayed(dismissRunnable, getAutoDismissDelay())
    }

    override fun onStop() {
        // Removing the pending dismiss keeps a stopped fragment from closing itself; the next
        // onStart posts a fresh full delay.
        handler.removeCallbacks(dismissRunnable)
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(getTitle())
        builder.setMessage(getMessage())
        builder.setIcon(getImageResource())

        // Neutral mode wins: with a neutral listener, the positive and negative listeners and the
        // yes/no flag have no effect.
        if (neutralButtonListener != null) {
            builder.setNeutralButton(
                requireContext().getText(R.string.popup_ok)
            ) { _, _ ->
                this.neutralButtonListener?.onNeutralButtonClicked()
            }
        } else {
            // The yes/no flag only swaps labels: true gives the are-you-sure yes/no texts, and
            // false gives OK/Cancel.
            builder.setPositiveButton(
                requireContext().getText(if (getYesNoDialog()) R.string.popup_are_you_sure_yes else R.string.popup_ok)
            ) { _, _ ->
                this.positiveButtonListener?.onPositiveButtonClicked()
            }
            builder.setNegativeButton(
                requireContext().getText(if (getYesNoDialog()) R.string.popup_are_you_sure_no else R.string.popup_cancel)
            ) { _, _ ->
                this.negativeButtonListener?.onNegativeButtonClicked()
            }
        }

        return builder.create()
    }

    interface PositiveButtonListener {
        fun onPositiveButtonClicked()
    }

    interface NegativeButtonListener {
        fun onNegativeButtonClicked()
    }

    interface NeutralButtonListener {
        fun onNeutralButtonClicked()
    }

    fun isShowing(): Boolean {
        val dialog = dialog
        // All checks must hold, since a dialog can still report showing while its fragment is
        // being removed.
        return dialog != null && dialog.isShowing && isAdded && !isRemoving
    }

    companion object {
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_YES_NO_DIALOG = "ARG_YES_NO_DIALOG"
        private const val ARG_IMAGE_RESOURCE = "ARG_IMAGE_RESOURCE"
        private const val ARG_AUTOMATIC_DISMISS_DELAY = "ARG_AUTOMATIC_DISMISS_DELAY"


        /**
         * Create a new instance of the dialog.
         * @param title   The dialog title.
         * @param message The dialog body.
         * @param yesNoDialog  Are you sure dialog
         * @param imageResource Image to show in popup
         * @param autoDismissDelay  Automatically dismiss dialog after so many milliseconds (value > 0)
         * @return A new instance of MyDialogFragment.
         */
        fun newInstance(
            title: String,
            message: String,
            yesNoDialog: Boolean,
            @DrawableRes imageResource: Int,
            autoDismissDelay: Long
        ): MyDialogFragment {

            // Values go into arguments rather than fields so that a fragment the system rebuilds
            // gets them back.
            val fragment = MyDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_MESSAGE, message)
            args.putBoolean(ARG_YES_NO_DIALOG, yesNoDialog)
            args.putInt(ARG_IMAGE_RESOURCE, imageResource)
            args.putLong(ARG_AUTOMATIC_DISMISS_DELAY, autoDismissDelay)
            fragment.arguments = args
            return fragment
        }
    }
}
