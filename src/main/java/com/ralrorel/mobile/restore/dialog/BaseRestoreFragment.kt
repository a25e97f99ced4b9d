/*
 * A base fragment for restore screens that passes user actions to a presenter and shows restore
 * status, errors and folder-choosing dialogs. The presenter asks for the SD card or download path
 * dialog, and each dialog carries the RestoreParams as transfer data. onDialogResult takes those
 * params back and calls the presenter according to the button pressed. The folder pickers store
 * the params in the host activity under request code 44 or 43 before launching the system tree
 * picker with that same code. Selection changes, status updates, errors and restarts all go
 * through refreshMenu, which sets the progress display's visibility and invalidates the options
 * menu.
 */
package com.ralrorel.mobile.restore.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import com.ralrorel.abc.R
import com.ralrorel.mobile.exception.CancelException
import com.ralrorel.mobile.ui2.BaseFragment
import com.ralrorel.mobile.ui2.ErrorDialogs
import com.ralrorel.mobile.ui2.OptionsMenuHost
import com.ralrorel.mobile.ui2.ProgressDisplay
import com.ralrorel.mobile.ui2.RestoreMessages
import com.ralrorel.mobile.ui2.RestoreParams
import com.ralrorel.mobile.ui2.TheMainActivity
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment.AlertDialogFragmentListener
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment.AlertDialogFragmentListener.ButtonType
import com.ralrorel.mobile.ui2.restore.RestoreViewContract
import com.ralrorel.mobile.ui2.restore.SelectableItem
import com.ralrorel.mobile.ui2.util.SnackbarUtils
import com.ralrorel.mobile.util.FileShareUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.Serializable
import timber.log.Timber

/**
 * Subclasses supply a presenter P typed to their view V and item VH; accepts limits the dialog
 * events this listener handles to constants of DialogId.
 */
abstract class  BaseRestoreFragment<P, V, VH> :
  BaseFragment<P, V>(), RestoreViewContract, OptionsMenuHost, ProgressDisplay,
  AlertDialogFragmentListener<Enum<BaseRestoreFragment.DialogId>>
      where P : RestorePresenter<V, VH>, V : ErrorDialogs, V : RestoreViewContract,
            VH: SelectableItem {

  // Routes the buttons of the SD card and download folder dialogs to the presenter
  override fun onDialogResult(
    dialogId: Enum<DialogId>,
    dialog: DialogInterface,
    which: ButtonType,
    saveData: Any?,
    transferData: Serializable?
  ) {
    Timber.a("onAlertDialogEvent dialogId=$dialogId, which=$which")
    when(dialogId) {
      DialogId.SHOW_NEED_SELECT_SD_CARD_DIALOG -> {
        // These are the params that the show methods passed to setTransferData; if the transfer
        // data is missing or of another type, this throws IllegalArgumentException instead of
        // going on without params.
        val restoreParams: RestoreParams = transferData as? RestoreParams ?: throw IllegalArgumentException()

        when (which) {
          ButtonType.BUTTON_POSITIVE -> {
            // activity!! throws if the fragment is detached when the button event arrives; each
            // branch builds a fresh RxPermissions around the current activity.
            presenter.grantSdCardAccess(activity!!, RxPermissions(activity!!), restoreParams)

          }

          ButtonType.BUTTON_NEGATIVE -> {
            presenter.showSdCardHelp()
          }
          // The neutral button carries the cancel caption in showSdCardAccessDialog, so it maps to
          // cancelSdCardAccess rather than to the negative help button.
          ButtonType.BUTTON_NEUTRAL -> presenter.cancelSdCardAccess(activity!!, RxPermissions(activity!!), restoreParams)
        }
      }
      DialogId.SHOW_NEED_SELECT_DOWNLOAD_PATH_DIALOG -> {
        val restoreParams: RestoreParams = transferData as? RestoreParams ?: throw IllegalArgumentException()

        // The negative button has no branch, so pressing it only closes the dialog; positive
        // passes false and neutral, the use-last-path button, passes true as the last argument.
        when(which) {
          ButtonType.BUTTON_POSITIVE -> {
            presenter.selectDownloadPath(activity!!, RxPermissions(activity!!), restoreParams, false)
          }

          ButtonType.BUTTON_NEUTRAL -> {
            presenter.selectDownloadPath(activity!!, RxPermissions(activity!!), restoreParams, true)
          }
        }
      }
    }


  }

  override fun showRestoreStatus(
    isCompleted: Boolean,
    itemCount: Int,
    processedCount: Int,
    errorCount: Int
  ) {
    // The menu is refreshed before the snackbar so the options match the new restore state.
    refreshMenu()
    val message = RestoreMessages.statusMessage(resources, isCompleted, itemCount, processedCount, errorCount)
    // The OK action has an empty body, so the button only gives the user a way to dismiss the
    // snackbar.
    showSnackbar(
      SnackbarUtils.SnackbarParams(message,
      duration = SnackbarUtils.defaultDuration()
    ), { snackbarHolder ->
      snackbarHolder.snackbar().setAction(R.string.ok) { }
    })
  }

  override fun showBackupInProgress() {
    val message = getString(R.string.restoring_message_backup_in_progress)
    showMessage(message)
  }

  override fun onDestroyView() {
    // The progress display is hidden before the view is torn down so it doesn't stay shown for a
    // view that no longer exists.
    progressDisplay.visible = false
    super.onDestroyView()
  }

  override fun isEditable(): Boolean {
    return false
  }

  override fun canRestore(params: RestoreParams): Boolean {
    return presenter.canRestore(params)
  }

  override fun onProgress(current: Long?, max: Long?, message: String?) {
    // super<RestoreViewContract> names that interface's implementation explicitly among the
    // inherited ones.
    super<RestoreViewContract>.onProgress(current, max, message)
  }

  override fun onCancel() {
    progressDisplay.hide()
  }


  /**
   * Default approach doesn't require selection
   */
  override fun isSelectionEnabled(): Boolean {
    return false
  }

  override fun onItemsSelectionChanged(selectableItems: MutableCollection<out SelectableItem>) {
    refreshMenu()
  }

  override fun onItemSelectionChanged(selectableItem: SelectableItem) {
    refreshMenu()
  }

  override fun onSmsPackageChangeContinue() {
    Timber.h("continueRestoreAfterChangeSmsPackage")
  }

  override fun hasSelection() = presenter.hasSelection()

  /**
   * Only DialogId constants match, so an enum from another type is rejected even if it has the
   * same name or ordinal.
   */
  override fun accepts(what: Enum<*>) = DialogId.values().contains(what)

  enum class DialogId {
    SHOW_NEED_SELECT_SD_CARD_DIALOG,
    SHOW_NEED_SELECT_DOWNLOAD_PATH_DIALOG
  }

  /**
   * A dialog is shown only once the presenter reports its data ready and the fragment is attached
   * to an activity.
   */
  override fun isReadyForDialog() =
    presenter.isDataReady()
          && activity != null

  override fun pickSdCardFolder(
    activity: Activity,
    rxPermissions: RxPermissions,
    params: RestoreParams,
    uri: Uri?
  ) {
    // EXTRA_INITIAL_URI only suggests where the picker starts; a null uri leaves the starting
    // location to the system.
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
      putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
    }

    // Keep the restore params under the request code so the result handler can pick them up
    (activity as? TheMainActivity)?.requestParams()?.apply {
      // If the activity is not TheMainActivity, the params are not stored, but the picker still
      // opens with code 44.
      put(44, params)
    }
    activity.startActivityForResult(intent, 44)
  }

  override fun pickDownloadFolder(
    activity: Activity,
    rxPermissions: RxPermissions,
    params: RestoreParams,
    uri: Uri?
  ) {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
      putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
    }

    // Keep the restore params under the request code so the result handler can pick them up
    (activity as? TheMainActivity)?.requestParams()?.apply {
      // Code 43 keeps download folder results apart from SD card results, which use 44.
      put(43, params)
    }
    activity.startActivityForResult(intent, 43)
  }



  override fun showSdCardAccessDialog(params: RestoreParams) {
    val dialogParams = AlertDialogFragment.DialogParams(DialogId.SHOW_NEED_SELECT_SD_CARD_DIALOG).apply {
      setTitle(getString(R.string.sd_card_access_title))
      setMessage(getString(R.string.sd_card_access_message))
      setPositiveButton(getString(R.string.sd_card_give_access_button_caption))
      setNegativeButton(getString(R.string.sd_card_help_button_caption))
      setNeutralButton(getString(R.string.sd_card_cancel_button_caption))
      isCancelable = true

      // Handed back to onDialogResult to continue the restore
      setTransferData(params)
    }

    alertDialogs.show(AlertDialogFragment.create(dialogParams))
  }

  override fun showSelectDownloadPathDialog(
    activity: Activity,
    params: RestoreParams,
    haveLastUsedPath: Boolean
  ) {
    val dialogParams = AlertDialogFragment.DialogParams(DialogId.SHOW_NEED_SELECT_DOWNLOAD_PATH_DIALOG).apply {
      setTitle(getString(R.string.select_folder_title))
      setMessage(getString(R.string.select_folder_message))
      setPositiveButton(getString(R.string.select_folder_ok_button_caption))
      setNegativeButton(getString(R.string.select_folder_cancel_button_caption))

      // The neutral button exists only with a last used path, which matches its handling in
      // onDialogResult as selectDownloadPath(..., true).
      if (haveLastUsedPath) {
        setNeutralButton(getString(R.string.select_folder_use_last_path_button_caption))
      }
      isCancelable = true

      // Handed back to onDialogResult to continue the restore
      setTransferData(params)
    }

    alertDialogs.show(AlertDialogFragment.create(dialogParams))
  }


  override fun refreshMenu() {
    // For example, while data is still loading or when there are no selectable items, the progress
    // display stays hidden.
    progressDisplay.visible = presenter.hasSelectableItems() && presenter.isDataReady()
    activity?.invalidateOptionsMenu()
  }

  override fun onRestart() {
    refreshMenu()
  }

  override fun onRestoreError(throwable: Throwable) {
    refreshMenu()
    // A CancelException counts as a user cancel, so only the menu refresh happens and no error is
    // shown.
    if (throwable !is CancelException) showError(throwable, null)
  }

  override fun startRestore(params: RestoreParams) {
    // When the fragment is detached, the restore does not start and no error is reported.
    activity?.let {
      presenter.restore(it, RxPermissions(it), params)
    }
  }

  override fun requestStoragePermission(): Boolean {
    // false means no request was made; true only means the request was handed to the presenter,
    // not that permission was granted.
    val act = activity ?: return false
    presenter.requestStoragePermissions(act, RxPermissions(act))

    return true
  }

  override fun showNoTelephonyError(hasTelephonyFeature: Boolean) {
    Timber.h("showErrorHasNotTelephonySystemFeature skipped")
  }

  override fun shareFiles(paths: List<String>) {
    // The fragment's context must be an Activity; the cast throws otherwise.
    FileShareUtils.share(context as Activity, paths)
  }

}
