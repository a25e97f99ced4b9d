/*
 * Shows a configurable alert dialog whose settings are stored in the fragment's argument Bundle by
 * newInstance and read back lazily, so they survive when the system recreates the fragment.
 * onCreateDialog wires each button to the listener property, which is looked up again on every
 * event instead of being kept in a field. Button presses, cancel and dismiss all report through
 * onDialogResult with the enum dialog id and the transferData handed back unchanged. A candidate
 * gets results only if its accepts returns true for the id, so one host can serve several dialogs.
 */
package com.ralrorel.mobile.ui2.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.ralrorel.mobile.ui2.FragmentHost
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment.AlertDialogFragmentListener.Action
import timber.log.Timber
import java.io.Serializable

open class AlertDialogFragment<E : Enum<*>> : DialogFragment() {
    interface AlertDialogFragmentListener<E : Enum<*>> {
        enum class Action {
            BUTTON_POSITIVE,
            BUTTON_NEGATIVE,
            BUTTON_NEUTRAL,
            ON_DISMISS,
            ON_CANCEL
        }

        fun onDialogResult(
            dialogId: E,
            dialog: DialogInterface,
            action: Action,
            data: Any?,
            transferData: Serializable?
        )

        /**
         * The listener lookup calls this before casting, and a false return skips that candidate
         * so the search moves on to the next one.
         */
        fun accepts(dialogId: Enum<*>): Boolean
    }

    open class DialogParams(val dialogId: Enum<*>) {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var positiveButton: String? = null
        var negativeButton: String? = null
        var neutralButton: String? = null
        /**
         * Defaults to false, so the dialog cannot be cancelled unless the builder block sets it.
         */
        var cancelable: Boolean = false
        var transferData: Serializable? = null
    }

    companion object {
        private const val ARG_ID = "ARG_ID"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_MESSAGE = "ARG_MESSAGE"
        private const val ARG_POSITIVE = "ARG_POSITIVE"
        private const val ARG_NEGATIVE = "ARG_NEGATIVE"
        private const val ARG_NEUTRAL = "ARG_NEUTRAL"
        private const val ARG_CANCELABLE = "ARG_CANCELABLE"
        /**
         * Holds transferData, which is passed back with every result.
         */
        private const val ARG_PASSENGER = "ARG_PASSENGER"

        fun <E : Enum<*>> newInstance(dialogParams: DialogParams): AlertDialogFragment<E> {
            val fragment = AlertDialogFragment<E>()
            val args = Bundle()
            args.putSerializable(ARG_ID, dialogParams.dialogId)
            args.putCharSequence(ARG_TITLE, dialogParams.title)
            args.putCharSequence(ARG_MESSAGE, dialogParams.message)
            args.putString(ARG_POSITIVE, dialogParams.positiveButton)
            args.putString(ARG_NEGATIVE, dialogParams.negativeButton)
            args.putString(ARG_NEUTRAL, dialogParams.neutralButton)
            args.putBoolean(ARG_CANCELABLE, dialogParams.cancelable)
            args.putSerializable(ARG_PASSENGER, dialogParams.transferData)
            fragment.arguments = args
            return fragment
        }

        /**
         * The block's return value is what reaches newInstance, not its receiver, so it must end
         * by returning the params, e.g. { title = "Delete?"; cancelable = true; this }.
         */
        inline fun <E : Enum<*>> create(
            dialogId: Enum<*>, block: DialogParams.() -> DialogParams
        ): AlertDialogFragment<E> {
            return newInstance(DialogParams(dialogId).block())
        }
    }

    /**
     * Each getter uses arguments!!, so the first access throws if the fragment was built without
     * newInstance; the cast to E is unchecked and is not verified at this point.
     */
    @Suppress("UNCHECKED_CAST")
    internal val dialogId: E by lazy { arguments!!.getSerializable(ARG_ID) as E }
    internal val title: CharSequence? by lazy { arguments!!.getCharSequence(ARG_TITLE) }
    internal val message: CharSequence? by lazy { arguments!!.getCharSequence(ARG_MESSAGE) }
    internal val positiveButton: String? by lazy { arguments!!.getString(ARG_POSITIVE) }
    internal val negativeButton: String? by lazy { arguments!!.getString(ARG_NEGATIVE) }
    internal val neutralButton: String? by lazy { arguments!!.getString(ARG_NEUTRAL) }
    internal val cancelable: Boolean by lazy { arguments!!.getBoolean(ARG_CANCELABLE) }
    internal val transferData: Serializable? by lazy { arguments!!.getSerializable(ARG_PASSENGER) }

    /**
     * Looks for a listener accepting this dialog in the parent fragment, then in the
     * host's fragment, then in the context itself.
     */
    val listener: AlertDialogFragmentListener<E>?
        get() {
            val parent = parentFragment
            if (parent is AlertDialogFragmentListener<*> && parent.accepts(dialogId)) {
                @Suppress("UNCHECKED_CAST")
                return parent as AlertDialogFragmentListener<E>
            }

            // The host's retained fragment is only consulted when the context implements
            // FragmentHost; otherwise fragment is null and the check below fails.
            val fragment = (context as? FragmentHost)?.retainFragment()
            if (fragment is AlertDialogFragmentListener<*> && fragment.accepts(dialogId)) {
                @Suppress("UNCHECKED_CAST")
                return fragment as AlertDialogFragmentListener<E>
            }

            // context is a property getter, so Kotlin will not smart-cast it after the is-check,
            // hence the explicit cast.
            if (context is AlertDialogFragmentListener<*> && (context as AlertDialogFragmentListener<*>).accepts(dialogId)) {
                @Suppress("UNCHECKED_CAST")
                return context as AlertDialogFragmentListener<E>
            }

            // With no accepting candidate, every callback below is skipped through the safe call
            // and the result is dropped.
            return null
        }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext()).apply {
            setTitle(title)
            setMessage(message)
            setCancelable(cancelable)
            // data is always null for buttons; an AlertDialog button click also dismisses the
            // dialog, so the listener receives ON_DISMISS right after the button action.
            setPositiveButton(positiveButton) { di, _ ->
                listener?.onDialogResult(
                    dialogId,
                    di,
                    Action.BUTTON_POSITIVE,
                    null,
                    transferData
                )
            }
            setNegativeButton(negativeButton) { di, _ ->
                listener?.onDialogResult(
                    dialogId,
                    di,
                    Action.BUTTON_NEGATIVE,
                    null,
                    transferData
                )
            }
            setNeutralButton(neutralButton) { di, _ ->
                listener?.onDialogResult(
                    dialogId,
                    di,
                    Action.BUTTON_NEUTRAL,
                    null,
                    transferData
                )
            }
        }.create()
    }

    /**
     * DialogFragment sets itself as the dialog's cancel listener, so a cancel arrives here.
     */
    override fun onCancel(di: DialogInterface) {
        // Cancelling a dialog also dismisses it, so ON_CANCEL is followed by an ON_DISMISS
        // callback.
        super.onCancel(di)
        listener?.onDialogResult(dialogId, di, Action.ON_CANCEL, null, transferData)
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        listener?.onDialogResult(dialogId, di, Action.ON_DISMISS, null, transferData)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate with dialogId=$dialogId")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // DialogFragment applies its own isCancelable to the dialog and overrides the builder's
        // setCancelable, so the value is set here as well as on the builder.
        dialog?.setCanceledOnTouchOutside(cancelable)
        isCancelable = cancelable
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
