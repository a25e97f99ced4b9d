/*
 * A base screen for browsing backup content and restoring it: it forwards user actions to the
 * presenter and renders the presenter's selection state back onto the adapter, the restore view
 * and the options menu. Selection changes arrive through selectItems or refreshSelectionUi, which
 * read the selected items from the presenter and push count, limit and select-all flags to
 * restoreView. Restore steps that need user input open an AlertDialogFragment tagged with a
 * DialogId, often carrying RestoreParams as transferData. The answer comes back through
 * onDialogResult, which routes each button to the matching presenter call. Subclasses supply
 * onRefresh, which runs on every resume.
 */
package com.ralrorel.mobile.restore.dialog

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.text.format.Formatter
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.ralrorel.abc.R
import com.ralrorel.mobile.entity.browse.BrowseEntity
import com.ralrorel.mobile.entity.browse.BrowseFilter
import com.ralrorel.mobile.restore.UiRestoreParams
import com.ralrorel.mobile.ui2.ArrowStyleProvider
import com.ralrorel.mobile.ui2.BaseBrowseFragment
import com.ralrorel.mobile.ui2.BrowsePresenter
import com.ralrorel.mobile.ui2.CollapseModeProvider
import com.ralrorel.mobile.ui2.ErrorDialogs
import com.ralrorel.mobile.ui2.FooterProvider
import com.ralrorel.mobile.ui2.OptionsMenuHost
import com.ralrorel.mobile.ui2.ProgressDisplay
import com.ralrorel.mobile.ui2.RestoreMessages
import com.ralrorel.mobile.ui2.RestoreParams
import com.ralrorel.mobile.ui2.SelectionActions
import com.ralrorel.mobile.ui2.TheMainActivity
import com.ralrorel.mobile.ui2.ToolbarVisibility
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment.AlertDialogFragmentListener
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment.AlertDialogFragmentListener.ButtonType
import com.ralrorel.mobile.ui2.dialogs.AlertDialogFragment.DialogParams
import com.ralrorel.mobile.ui2.dialogs.RestoreModeDialog
import com.ralrorel.mobile.ui2.restore.RestoreViewContract
import com.ralrorel.mobile.ui2.restore.SelectableItem
import com.ralrorel.mobile.ui2.util.SnackbarUtils
import com.ralrorel.mobile.util.FileShareUtils
import com.ralrorel.mobile.util.ItemNameFormatter
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.Serializable
import java.util.Collections
import timber.log.Timber

/**
 * Generic base for restore browse screens: P is the presenter driving both the view type V and the
 * item holders VH, and every instance passes the one shared defaultFilter to the base constructor,
 * so all of them start with the same page size.
 */
@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseRestoreBrowseFragment<
        P: BrowsePresenter<VH, V>,
        V, N, VH>
    : BaseBrowseFragment<P, V, N, VH>(defaultFilter as N),
    CollapseModeProvider, FooterProvider, ArrowStyleProvider, RestoreViewContract,
    OptionsMenuHost, ProgressDisplay,
    SelectionActions,
    AlertDialogFragmentListener<Enum<DialogId>>
        where V: ErrorDialogs, V: RestoreViewContract,
              N: BrowseEntity, VH: SelectableItem {

    private var selectedCount = 0

    override fun getSelectedCount() = selectedCount

    private var selectionLimit = 0

    override fun getSelectionLimit() = selectionLimit

    /**
     * Cached selection active state.
     */
    private var selectionActive = false
    override fun isSelectionActiveCached() = selectionActive

    override fun setSelectionActiveCached(selectionActive: Boolean) {
        this.selectionActive = selectionActive
    }

    /**
     * The regular toolbar is hidden while the presenter reports an active selection and is shown
     * again once the selection ends.
     */
    override fun getToolbarVisibility(): ToolbarVisibility {
        return if (presenter.isSelectionActive()){
            ToolbarVisibility.HIDDEN
        } else {
            ToolbarVisibility.REGULAR
        }
    }

    private val collapseMode: CollapseModeProvider.CollapseMode =
        CollapseModeProvider.CollapseMode.COLLAPSE

    override fun getCollapseMode(): CollapseModeProvider.CollapseMode {
        return collapseMode
    }

    private val hasFooter: Boolean = true

    override fun hasFooterEnabled(): Boolean {
        return hasFooter
    }

    private val showIcons: Boolean = true

    override fun showIconsEnabled(): Boolean {
        return showIcons
    }

    private val arrowStyle: ArrowStyleProvider.ArrowStyle = ArrowStyleProvider.ArrowStyle.ARROW

    override fun getArrowStyle(): ArrowStyleProvider.ArrowStyle {
        return arrowStyle
    }

    /**
     * The selection-mode menu item toggles: an active selection is cleared, otherwise selection
     * mode is entered. Any other item returns false so other handlers can process it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_selection_mode) {
            if (presenter.isSelectionActive())
                presenter.clearSelection()
            else
                presenter.enterSelectionMode()
        } else {
            return false
        }
        return true
    }

    override fun onPageSwitch() {
    }

    override fun hasRestoreParams(restoreParams: RestoreParams): Boolean {
        return presenter.canRestore(restoreParams)
    }

    /**
     * Inside the with block, size is the number of items the presenter has selected. It drives
     * both the selection info and the bottom padding, and setLoading(false) also clears any
     * loading state left by an earlier request.
     */
    override fun refreshSelectionUi() {
        with (presenter.selectedItems()) {
            restoreView.setSelectionActive(presenter.isSelectionActive())
            val totalSelected = size
            val reachedLimit = presenter.isSelectionLimitReached()
            val allChecked = presenter.isSelectAllAvailable()
            restoreView.updateSelectionInfo(totalSelected, reachedLimit, allChecked)
            restoreView.setLoading(false)
            setBottomPadding(size)
        }
    }

    /**
     * With one or more selected items, the list gets bottom padding from the restore-buttons
     * dimension so the last rows can scroll clear of that frame. With zero items the padding is
     * removed; for example, 3 selected adds the padding and 0 resets it.
     */
    private fun setBottomPadding(selectedItems: Int) {
        if (selectedItems > 0) {
            val padding =  resources.getDimensionPixelSize(R.dimen.botton_padding_for_restore_buttons_frame)
            recyclerView.setPadding(0, 0, 0, padding)
        } else {
            recyclerView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Skipped entirely when the view is not ready, so neither the adapter nor restoreView is
     * touched before the list exists.
     */
    override fun onSelectionModeStart() {
        if (isViewReady) {
            adapter.enterSelectionMode()
            restoreView.setSelectionActive(presenter.isSelectionActive())
        }
    }

    /**
     * Passing false changes nothing. Passing true clears the selection helper, reloads the adapter
     * from the shared default filter, and then clears the presenter's selection.
     */
    override fun setSelectionMode(selectionMode: Boolean) {
        if (selectionMode) {
            selectionHelper.clear()
        }
        if (selectionMode) {
            adapter.clearItems()
            adapter.setItems(defaultFilter as N)
        }
        if (selectionMode) {
            presenter.clearSelection()
        }
    }

    override fun selectItem(selectableItem: SelectableItem) {
        selectItems(Collections.singletonList(selectableItem))
    }

    /**
     * Does nothing until the view is ready. Each item is cast to VH and selected inside one
     * beginBatch/endBatch pair on the adapter's selection state. The selection info is then
     * refreshed the same way refreshSelectionUi does it, but without resetting the
     * selection-active flag on restoreView.
     */
    override fun selectItems(selectableItems: Collection<SelectableItem>) {
        if (!isViewReady) {
            return
        }
        val sel = adapter.selectionState()
        sel.beginBatch()
        for (item in selectableItems) {
            adapter.select(item as VH)
        }
        adapter.selectionState().endBatch()
        with (presenter.selectedItems()) {
            val totalSelected = size
            val reachedLimit = presenter.isSelectionLimitReached()
            val allChecked = presenter.isSelectAllAvailable()
            restoreView.updateSelectionInfo(totalSelected, reachedLimit, allChecked)
            restoreView.setLoading(false)
            setBottomPadding(size)
        }
    }

    override fun isAllSelected(): Boolean {
        return presenter.isAllSelected()
    }

    /**
     * Needs an attached activity for RxPermissions. When the fragment is detached the click is
     * silently dropped.
     */
    override fun onSelectAllClicked() {
        activity?.let {
            presenter.selectAllClicked(it, RxPermissions(it))
        }
    }

    /**
     * In selection mode back leaves selection here instead of closing the screen.
     */
    override fun onBackPressed(): Boolean {
        if (!presenter.isSelectionMode()) return false
        presenter.exitSelection()
        return true
    }

    override fun isSelectionMode() = presenter.isSelectionMode()

    /**
     * As with select-all, the restore request is ignored while no activity is attached.
     */
    override fun onRestoreRequested(restoreParams: RestoreParams) {
        activity?.let {
            presenter.restoreItems(it, RxPermissions(it), restoreParams)
        }
    }

    /**
     * Stores restoreParams in the main activity's pending results under the same code it uses as
     * the request code, so the params are kept until the tree picker returns. The entry is skipped
     * if the host is not TheMainActivity, but the picker still starts.
     */
    override fun openDocumentTreeForResult43(activity: Activity, rxPermissions: RxPermissions,
                                             restoreParams: RestoreParams, uri: Uri?) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
        (activity as? TheMainActivity)?.pendingResults()?.put(43, restoreParams)
        activity.startActivityForResult(intent, 43)
    }

    /**
     * Same flow as openDocumentTreeForResult43, but with its own request code and pending-result
     * key.
     */
    override fun openDocumentTreeForResult44(activity: Activity, rxPermissions: RxPermissions,
                                             restoreParams: RestoreParams, uri: Uri?) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
        (activity as? TheMainActivity)?.pendingResults()?.put(44, restoreParams)
        activity.startActivityForResult(intent, 44)
    }

    abstract override fun onRefresh()

    override fun shareItemsPaths(itemsPaths: MutableList<String>) {
        FileShareUtils.share(context as Activity, itemsPaths)
    }

    /**
     * Returns true only when an activity is attached and the request was handed to the presenter.
     * Otherwise it returns false.
     */
    override fun onSelectAllRequested(): Boolean {
        activity?.let {
            presenter.selectAllRequested(it, RxPermissions(it))
            return true
        }
        return false
    }

    override fun onDeselectAllRequested(): Boolean {
        presenter.clearSelection()
        return true
    }

    /**
     * Subclasses may override this to inflate a different menu. prepareOptionsMenu expects the
     * menu to contain the selection-mode item.
     */
    open fun getMenuResId(): Int {
        return R.menu.fragment_browse_resources
    }

    override fun createOptionsMenu(menu: Menu, inflater: MenuInflater): Boolean {
        inflater.inflate(getMenuResId(), menu)
        return true
    }

    /**
     * The icon shows whether a selection is active. The item is visible only when the presenter
     * allows selection and has at least one selectable item.
     */
    override fun prepareOptionsMenu(menu: Menu): Boolean {
        val useIcon =
            if (presenter.isSelectionActive()) R.drawable.ic_selection_mode_active_24px else R.drawable.ic_selection_mode_inactive_24px
        val selectionMode = menu.findItem(R.id.action_selection_mode)
        selectionMode.setIcon(useIcon)
        selectionMode.isVisible = presenter.isSelectionEnabled() && presenter.hasSelectableItems()
        return true
    }

    /**
     * Restoring is possible only when the presenter enables it and the fragment is still attached
     * to an activity.
     */
    override fun canRestore(): Boolean {
        return presenter.isRestoreEnabled() && activity != null
    }

    override fun showRestoringMessage() {
        val msg = getString(R.string.restoring_message_backup_in_progress)
        setProgressText(msg)
    }

    /**
     * The positive button leads to presenter.restoreAnyway(..., true) and the negative button
     * cancels the telephony restore, as routed in onDialogResult.
     */
    override fun showNoTelephonyDialog(selectedContacts: Boolean) {
        Timber.b("HasNotTelephonySystemFeature")
        val dp: DialogParams<DialogId> = DialogParams(DialogId.SHOW_ERROR_HAS_NOT_TELEPHONY_SYSTEM_FEATURE)
        dp.title = getString(R.string.message_will_not_restored)
        dp.message = getString(R.string.device_not_support_messages)
        dp.positiveButton = getString(R.string.restore_anyway)
        dp.negativeButton = getString(R.string.restore_cancel)
        dp.setCancelable(true)
        dialogHost.show(AlertDialogFragment.newInstance(dp))
    }

    /**
     * A null contentName shows the incomplete-backup label, and a null contentSize is formatted as
     * 0 bytes. archiveId rides along as transferData, and onDialogResult hands it, possibly null,
     * to deleteSlice when the positive button is pressed.
     */
    override fun showDeleteSliceConfirmation(archiveId: Long?, contentSize: Long?, contentName: String?) {
        Timber.h("showDeleteSliceConfirmation ${archiveId}, ${contentSize}, ${contentName}")
        val dp: DialogParams<DialogId> = DialogParams(DialogId.SHOW_DELETE_SLICE_DIALOG)
        dp.title = getString(R.string.delete_backup_dialog_title)
        val name = if (contentName == null) { getString(R.string.delete_backup_dialog_item_incomplete) } else { ItemNameFormatter.Default.format(contentName) }
        dp.message = getString(R.string.delete_backup_dialog_message, Formatter.formatFileSize(requireContext(),
            contentSize ?: 0L), name)
        dp.positiveButton = getString(R.string.delete_backup_dialog_delete_button_caption)
        dp.negativeButton = getString(R.string.delete_backup_dialog_cancel_button_caption)
        dp.setCancelable(true)
        dp.transferData = archiveId
        dialogHost.show(AlertDialogFragment.newInstance(dp))
    }

    /**
     * The neutral "use last path" button is added only when showUseLastPathBtn is true. In
     * onDialogResult, positive calls selectDownloadPath with false and neutral calls it with true.
     * restoreParams travels as transferData so the choice can resume the same restore.
     */
    override fun showSelectDownloadPathDialog(activity: Activity, restoreParams: RestoreParams,
                                              showUseLastPathBtn: Boolean) {
        val dp: DialogParams<DialogId> = DialogParams(DialogId.SHOW_NEED_SELECT_DOWNLOAD_PATH_DIALOG)
        dp.title = getString(R.string.select_folder_title)
        dp.message = getString(R.string.select_folder_message)
        dp.positiveButton = getString(R.string.select_folder_ok_button_caption)
        dp.negativeButton = getString(R.string.select_folder_cancel_button_caption)
        if (showUseLastPathBtn) {
            dp.neutralButton = getString(R.string.select_folder_use_last_path_button_caption)
        }
        dp.setCancelable(true)
        dp.transferData = restoreParams
        dialogHost.show(AlertDialogFragment.newInstance(dp))
    }

    /**
     * Unlike the alert dialogs, this one returns the chosen parameters through eventData rather
     * than transferData.
     */
    fun showRestoreModeSelectionDialog() {
        val dp: DialogParams<DialogId> = DialogParams(DialogId.SHOW_RESTORE_MODE_SELECTION_DIALOG)
        dialogHost.show(RestoreModeDialog.newInstance(dp, true))
    }

    /**
     * The three buttons map to grantSdCardAccess, cancelSdCardAccess and showSdCardHelp in
     * onDialogResult. restoreParams is carried as transferData.
     */
    override fun showSelectSdCardDialog(restoreParams: RestoreParams) {
        val dp: DialogParams<DialogId> = DialogParams(DialogId.SHOW_NEED_SELECT_SD_CARD_DIALOG)
        dp.title = getString(R.string.sd_card_access_title)
        dp.message = getString(R.string.sd_card_access_message)
        dp.positiveButton = getString(R.string.sd_card_give_access_button_caption)
        dp.negativeButton = getString(R.string.sd_card_cancel_button_caption)
        dp.neutralButton = getString(R.string.sd_card_help_button_caption)
        dp.setCancelable(true)
        dp.transferData = restoreParams
        dialogHost.show(AlertDialogFragment.newInstance(dp))
    }

    /**
     * Routes each dialog's button to a presenter call. The SD card and download-path branches
     * throw IllegalArgumentException when transferData is not RestoreParams. Every branch that
     * needs an activity uses !!, so a result delivered while detached throws. Buttons without a
     * mapping do nothing.
     */
    override fun onDialogResult(dialogId: Enum<DialogId>, dialog: DialogInterface, which: ButtonType,
                                eventData: Any?, transferData: Serializable?) {
        Timber.a("onAlertDialogEvent dialogId=${dialogId}, which=${which}")
        if (dialogId === DialogId.SHOW_NEED_SELECT_SD_CARD_DIALOG) {
            val restoreParams = transferData as? RestoreParams ?: throw IllegalArgumentException()
            when (which) {
                AlertDialogFragmentListener.ButtonType.BUTTON_POSITIVE -> presenter.grantSdCardAccess(activity!!, activity?.let { RxPermissions(it) }!!, restoreParams)
                AlertDialogFragmentListener.ButtonType.BUTTON_NEGATIVE -> presenter.cancelSdCardAccess(activity!!,  activity?.let { RxPermissions(it) }!!, restoreParams)
                AlertDialogFragmentListener.ButtonType.BUTTON_NEUTRAL -> presenter.showSdCardHelp()
                else -> {}
            }
        } else if (dialogId === DialogId.SHOW_ERROR_HAS_NOT_TELEPHONY_SYSTEM_FEATURE) {
            when (which) {
                AlertDialogFragmentListener.ButtonType.BUTTON_POSITIVE -> presenter.restoreAnyway(activity!!,  activity?.let { RxPermissions(it) }!!, true)
                AlertDialogFragmentListener.ButtonType.BUTTON_NEGATIVE -> presenter.cancelTelephonyRestore(activity!!,  activity?.let { RxPermissions(it) }!!)
                else -> {}
            }
        } else if (dialogId === DialogId.SHOW_NEED_SELECT_DOWNLOAD_PATH_DIALOG) {
            val restoreParams = transferData as? RestoreParams ?: throw IllegalArgumentException()
            when (which) {
                AlertDialogFragmentListener.ButtonType.BUTTON_POSITIVE -> presenter.selectDownloadPath(activity!!,  activity?.let { RxPermissions(it) }!!, restoreParams, false)
                AlertDialogFragmentListener.ButtonType.BUTTON_NEUTRAL -> presenter.selectDownloadPath(activity!!,  activity?.let { RxPermissions(it) }!!, restoreParams, true)
                else -> {}
            }
        } else if (dialogId == DialogId.SHOW_RESTORE_MODE_SELECTION_DIALOG) {
            if (which === AlertDialogFragmentListener.ButtonType.BUTTON_POSITIVE) {
                val restoreParams = eventData as UiRestoreParams
                presenter.restoreModeSelected(activity!!,  activity?.let { RxPermissions(it) }!!, restoreParams)
            }
        } else if (dialogId == DialogId.SHOW_DELETE_SLICE_DIALOG) {
            val archiveId = transferData as Long?
            when (which) {
                AlertDialogFragmentListener.ButtonType.BUTTON_POSITIVE -> presenter.deleteSlice(archiveId)
                else -> {}
            }
        }
    }

    /**
     * True only for constants of this fragment's DialogId enum, so results of dialogs tagged with
     * other enums are left to other listeners.
     */
    override fun accepts(dialogId: Enum<*>): Boolean {
        return DialogId.values().contains(dialogId)
    }

    /**
     * Tags each dialog shown here so onDialogResult can tell which one produced a button press.
     * Enum constants are singletons, so the === checks there match them reliably.
     */
    enum class DialogId {
        SHOW_NEED_SELECT_SD_CARD_DIALOG,
        SHOW_ERROR_HAS_NOT_TELEPHONY_SYSTEM_FEATURE,
        SHOW_NEED_SELECT_DOWNLOAD_PATH_DIALOG,
        SHOW_RESTORE_MODE_SELECTION_DIALOG,
        SHOW_DELETE_SLICE_DIALOG
    }

    /**
     * The selection UI is refreshed first, which also clears the loading state. Then a snackbar
     * with the formatted progress text and an OK action is shown.
     */
    override fun showRestoreProgress(scheduling: Boolean, percent: Int, currentBytes: Int, totalBytes: Int) {
        refreshSelectionUi()
        val message = RestoreMessages.progress(resources, scheduling, percent, currentBytes, totalBytes)
        showMessage(SnackbarUtils.Message(message, duration = SnackbarUtils.Duration.length()), SnackbarLambda::invoke)
    }

    /**
     * Calls the subclass's onRefresh on every resume, so content is reloaded each time the screen
     * comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    /**
     * An error only re-syncs the selection UI, which turns off the loading indicator. No error
     * message is shown from here.
     */
    override fun onError(t: Throwable) {
        refreshSelectionUi()
    }

    /**
     * Adds an OK action, which closes it, to the restore progress snackbar.
     */
    private object SnackbarLambda: Function1<SnackbarUtils.SnackbarHolder, Unit> {
        override fun invoke(holder: SnackbarUtils.SnackbarHolder) {
            holder.snackbar().setAction(R.string.ok) { }
        }
    }

    /**
     * PAGE_SIZE 15 sets the page size of the single default filter. That one instance is shared by
     * every fragment of this type, both in the base constructor and when setSelectionMode(true)
     * reloads the adapter.
     */
    companion object {
        private const val PAGE_SIZE = 15
        private val defaultFilter = BrowseFilter.create(PAGE_SIZE)
    }
}
