/*
 * Drives a dialog that lists backup destinations and connects the user to the one they pick.
 * loadDestinations builds a fixed cloud entry, may load accessible cloud destinations from the
 * repository on an IO thread, and sends the merged list to the view on the main thread. A click
 * goes to the interactor first; if it declines, doConnectToExistingDestination checks the
 * destination's operation phase and then applies it, closes the screen, or signs it out.
 * Background work is tracked under three string tags, which block duplicate connects, restore
 * progress after a reload and allow cancellation on visibility changes. The arguments bundle must
 * be set, as newInstance does, before any lazy field is read.
 */
package com.ralrorel.mobile.ui2.backups.choose

import android.os.Bundle
import com.ralrorel.abc.R
import com.ralrorel.mobile.destination.DestinationType
import com.ralrorel.mobile.interactor.ArchivePasswordPresenter
import com.ralrorel.mobile.interactor.BackupPlanInteractor
import com.ralrorel.mobile.interactor.DestinationInfo
import com.ralrorel.mobile.operation.OperationStatus
import com.ralrorel.mobile.storage.StorageErrorCode
import com.ralrorel.mobile.ui2.AbsBasePresenter
import com.ralrorel.mobile.ui2.backups.login.cloud.CloudLoginHelper
import com.ralrorel.mobile.ui2.common.presenter.provider.PresenterProvider
import com.ralrorel.mobile.util.NetworkErrorParser
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import timber.log.Timber

class ChooseDestinationDialogPresenter : AbsBasePresenter<ChooseDestinationView, BackupPlanInteractor>() {

    /**
     * Read lazily from arguments; the !! throws if no bundle was attached.
     */
    private val fromWhere: FromWhere by lazy { arguments!!.getSerializable("from_where") as FromWhere }
    private val isLoggedIn: Boolean by lazy { arguments!!.getBoolean("is_logged_in") }
    /**
     * plainList holds only for ARCHIVES_LIST_EMPTY, while noPromoNoRegister holds for both
     * archives-list values, so plainList implies noPromoNoRegister.
     */
    private val plainList by lazy { fromWhere == FromWhere.ARCHIVES_LIST_EMPTY }
    private val noPromoNoRegister by lazy {
        fromWhere == FromWhere.ARCHIVES_LIST || fromWhere == FromWhere.ARCHIVES_LIST_EMPTY
    }

    init {
        presenterTag = logTag
    }

    /**
     * A list load's doFinally hides progress, so this shows it again while a connect or unlink is
     * still running.
     */
    private fun showProgressForActiveTasks() {
        if (hasActiveDisposablesByTag(connectToExistsTag)) {
            viewState.showProgress()
        }
        if (hasActiveDisposablesByTag(unlinkTag)) {
            viewState.showProgress()
        }
    }

    private fun doConnectToExistingDestination(
        destinationId: String, fromWhere: FromWhere,
        archivePasswordPresenter: PresenterProvider<ArchivePasswordPresenter>
    ) {
        // Thrown when the destination's phase rules out connecting; the error handler closes the
        // screen for it.
        class BackupImpossibleException : Exception()

        Timber.h("doConnectToExistingDestination(" + destinationId + ", " + fromWhere + ")")
        // Only one connect may run at a time; a second click is dropped while the first is active.
        if (hasActiveDisposablesByTag(connectToExistsTag)) {
            Timber.h("Ignore 'doConnectToExistingDestination' process because has active one")
            return
        }
        Single.fromCallable {
            val destination = destinationRepository.getDestination(destinationId)
            val progress: OperationStatus.Progress = destination.operationStatus.progress
            Timber.h("process(" + progress + ")")

            // UNDEFINED and MIGRATION are always rejected. HASHES, ANALYZE and BACKUP are rejected
            // unless the result is ERROR, so BACKUP with ERROR passes. Any other phase passes
            // unchecked.
            when (progress.phase) {
                OperationStatus.OperationPhase.UNDEFINED, OperationStatus.OperationPhase.MIGRATION -> throw BackupImpossibleException()
                OperationStatus.OperationPhase.HASHES, OperationStatus.OperationPhase.ANALYZE, OperationStatus.OperationPhase.BACKUP -> {
                    if (progress.result != OperationStatus.OperationResult.ERROR) {
                        throw BackupImpossibleException()
                    }
                }
            }
            destination

        }.map { DestinationInfo(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // Runs on success and on error, so progress is hidden and the tag is freed for the
                // next attempt.
                viewState.hideProgress()
                clearByTag(connectToExistsTag)
            }
            .subscribe({
                interactor.applyDestinationInfo(it, CloudLoginHelper.getLoginTag(fromWhere), true)
            }, {
                // The UNAUTHORIZED check comes first, so an auth failure shows the error and then
                // signs the destination out, which reloads the list. interactor.release runs on
                // every error path but not on success.
                if (NetworkErrorParser.parse(null, it).errorCode === StorageErrorCode.UNAUTHORIZED) {
                    viewState.showError(it)
                    requestUnlink(destinationId)
                } else if (it is BackupImpossibleException) {
                    viewState.closeScreen()
                } else {
                    viewState.showErrorDialog(it)
                }
                interactor.release()
            })
            .apply { this.run { addDisposableByTag(connectToExistsTag, this) } }
    }

    private fun showDestinationInfo(key: String, title: String?) {
        viewState.showMessage(key, title)
    }

    private fun requestUnlink(destinationId: String) {
        signOutDestination(destinationId)
    }

    fun refreshInfo() {
        interactor.refresh()
    }

    /**
     * On success the list is reloaded with firstRun true; the unlink tag lets
     * showProgressForActiveTasks see this sign-out while it runs.
     */
    fun signOutDestination(destinationId: String): Unit {
        getSignOutCompletable(destinationId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { clearByTag(unlinkTag) }
            .subscribe({
                loadDestinations(true)
            }, {
                viewState.showErrorDialog(it)
            }).apply {
                addDisposableByTag(unlinkTag, this)
            }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        // A pending list load is cleared on every visibility change; a pending connect is cleared
        // only when the dialog is hidden.
        clearByTag(updateListTag)
        if (!visible) {
            clearByTag(connectToExistsTag)
        }
        super.onVisibilityChanged(visible)
    }

    /**
     * Compares the caller's values with the ones this presenter was built from, so the caller can
     * tell whether a new presenter is needed.
     */
    fun isStateChanged(fromWhere: FromWhere, isLoggedIn: Boolean): Boolean {
        return this.fromWhere != fromWhere || this.isLoggedIn != isLoggedIn
    }

    fun loadDestinationsFromArguments(savedInstanceState: Bundle?) {
        // firstRun is true only when there is no saved instance state.
        loadDestinations(savedInstanceState == null)
    }

    fun onDestinationTypeCheckClick(chooseDestinationListItem: DestinationItem, fromWhere: FromWhere) {
        Timber.e("onDestinationTypeCheckClick(" + chooseDestinationListItem + ", " + fromWhere + ")")
        showDestinationInfo(chooseDestinationListItem.key, chooseDestinationListItem.customName)
    }

    fun onDestinationTypeClick(
        chooseDestinationListItem: DestinationItem,
        fromWhere: FromWhere,
        archivePasswordPresenter: PresenterProvider<ArchivePasswordPresenter>
    ) {
        Timber.e("onDestinationTypeClick(" + chooseDestinationListItem + ", " + fromWhere + ")")
        // Progress shown here is hidden by the connect's doFinally, or is left to the interactor
        // when handleTypeClick returns true.
        viewState.showProgress()
        if (!interactor.handleTypeClick(chooseDestinationListItem, fromWhere, archivePasswordPresenter)) {
            doConnectToExistingDestination(chooseDestinationListItem.key, fromWhere, archivePasswordPresenter)
        }
    }

    @Suppress("IfThenToSafeAccess")
    private fun loadDestinations(firstRun: Boolean) {
        viewState.showEmptyState()

        val emptyDestinations = LinkedList<DestinationItem>()

        // add cloud item
        val destinationType = DestinationType.CLOUD

        val disabled = plainList || noPromoNoRegister
        // Placeholder cloud entry with id "0". It is removed later if a linked cloud destination
        // exists.
        val item = DestinationItem("0", destinationType, false, R.string.fragment_choose_destination_destination_type_cloud_info_short)
        item.group = DestinationItem.Group.CLOUD
        item.isBig = false
        emptyDestinations.add(item)
        // The repository is skipped only for the empty archives list with no login. Then the view
        // gets just the placeholder, synchronously.
        if (!plainList || isLoggedIn) {

            viewState.showProgress()
            Single.fromCallable {
                // only cloud destinations are listed, and they can't be signed out here
                val cloudOnly = true
                val list = destinationRepository
                    .destinations
                    .filter {
                        it.isAccessible(true)
                                && (!cloudOnly || cloudOnly && it.type === DestinationType.CLOUD)
                    }
                    .map {

                        // Cloud items show their cloudId; local items show the first local path,
                        // or origin when there is none; other types get no description.
                        val description = when (it.type) {
                            DestinationType.CLOUD -> it.info.cloudId
                            DestinationType.LOCAL -> it.info.localPath?.first
                                    ?: it.origin
                            else -> null
                        }

                        DestinationItem(it.id, it.type, it.extras["nas"] != null, 0, description)
                            .apply {
                                customName = it.name
                                isSignOutAvailable = !cloudOnly && it.canSignOut()
                                group = DestinationItem.Group.LINKED
                                // Linked items are disabled in both archives-list variants.
                                isDisabled = noPromoNoRegister || plainList && isLoggedIn
                            }
                    }.also {
                        // With at least one linked cloud destination, the placeholder is dropped
                        // so cloud is not listed twice.
                        if (cloudOnly) {
                            if (it.any { item -> item.location === DestinationType.CLOUD }) {
                                emptyDestinations.removeAll { item -> item.location === DestinationType.CLOUD }
                            }
                        }
                        // Zero linked destinations return an empty list from the callable, so no
                        // LINKED header is added and the view gets only the placeholder. Fake
                        // items are removed only when some linked item exists.
                        if (it.isEmpty()) return@fromCallable it
                        emptyDestinations.removeAll { item -> item.isFake }
                    }

                val linkedDestinations = list
                if (!cloudOnly) {
                    // add 'NEW' title
                    val headerItem = DestinationItem("NEW")
                    headerItem.group = DestinationItem.Group.NEW
                    emptyDestinations.add(headerItem)

                    item.isBig = false
                }
                // add 'LINKED' title
                val linkedDestinationsHeader = DestinationItem("LINKED")
                linkedDestinationsHeader.group = DestinationItem.Group.LINKED
                // The result is [LINKED header, linked...]; the subscriber then appends what is
                // left of emptyDestinations.
                listOf(linkedDestinationsHeader) + linkedDestinations
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // The tag is cleared and progress hidden before showProgressForActiveTasks, so
                    // a connect or unlink still running shows its progress again.
                    clearByTag(updateListTag)
                    viewState.hideProgress()
                    showProgressForActiveTasks()
                }
                .subscribe({
                    viewState.showDestinations(it + emptyDestinations)
                    viewState.hideLoading()
                }, {
                    viewState.hideLoading()
                    viewState.showErrorDialog(it)
                })
                .apply { run { addDisposableByTag(updateListTag, this) } }
        } else {
            viewState.showDestinations(emptyDestinations)
            viewState.hideLoading()
            showProgressForActiveTasks()
        }

    }

    companion object {

        /**
         * Keys under which disposables are grouped, so each kind of task can be checked or cleared
         * on its own.
         */
        val logTag = "ChooseDestinationDialogPresenter"
        val updateListTag = "UPDATE_LIST_TAG"
        val connectToExistsTag = "CONNECT_TO_EXISTS_TAG"
        val unlinkTag = "UNLINK_TAG"

        /**
         * Stores the two values under the keys the lazy fields read, so the presenter is usable as
         * soon as it is returned.
         */
        fun newInstance(fromWhere: FromWhere, isLoggedIn: Boolean): ChooseDestinationDialogPresenter {
            val presenter = ChooseDestinationDialogPresenter()
            val arguments = Bundle()
            arguments.putSerializable("from_where", fromWhere)
            arguments.putBoolean("is_logged_in", isLoggedIn)
            presenter.arguments = arguments
            return presenter
        }
    }
}
