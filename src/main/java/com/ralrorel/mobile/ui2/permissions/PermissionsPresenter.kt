/*
 * Shows which resource permissions a destination's backup plan includes, matches them against
 * Android runtime permissions, and writes the user's changes back. loadPermissions reads the
 * plan's permission bitmask from permissionRepository off the main thread, and
 * BackupPlanIdObserver hands it to loadPermissionItems, which builds the item list and sets the
 * allow button. Item clicks may first ask the system for a runtime permission and then write an
 * ADD or REMOVE change, after which checkAllowButtonState re-reads the mask. The allow click
 * requests every plan permission through PermissionResultObserver, whose completion either reports
 * denials or calls onAllPermissionsChecked to apply the plan through the interactor. The cached
 * password, passwordExists and allowGranted are shared across these flows and reset when the page
 * is hidden, and the password check is tracked under a tag so that the allow flow waits for it.
 */
package com.ralrorel.mobile.ui2.permissions

import android.app.Activity
import android.os.Bundle
import com.ralrorel.mobile.App
import com.ralrorel.mobile.data.PermissionChange
import com.ralrorel.mobile.domain.BackupPlanInteractor
import com.ralrorel.mobile.entity.Permission
import com.ralrorel.mobile.ui2.AbsBasePresenter
import com.ralrorel.mobile.ui2.destination.quickfix.ConnectionQuickFix
import com.ralrorel.mobile.util.PermissionRegistry
import com.ralrorel.mobile.util.PermissionsUtil
import com.tbruyelle.rxpermissions2.Permission as RxPermission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class PermissionsPresenter : AbsBasePresenter<PermissionsView, BackupPlanInteractor>() {
    companion object {
        val TAG = "PermissionsPresenter"

        private val PASSWORD_CHECK_TAG = "CHECK_PASSWORD_IS_EXISTS_TAG"

        /**
         * Packs the five values into the arguments Bundle under string keys, and the lazy flags
         * below read the same keys, so the key strings must stay in step.
         */
        fun newInstance(destinationId: String, destinationName: String,
                        checkPermissions: Boolean, setPermissionsOnly: Boolean,
                        withAllowButton: Boolean): PermissionsPresenter {
            return PermissionsPresenter().also { presenter ->
                presenter.arguments = Bundle().apply {
                    putString("di_id", destinationId)
                    putString("name", destinationName)
                    putBoolean("check_permissions", checkPermissions)
                    putBoolean("set_permissions_only", setPermissionsOnly)
                    putBoolean("with_allow_button", withAllowButton)
                }
            }
        }
    }

    /** @return true if we should check individual runtime permissions **/
    private val checkPermissions by lazy { arguments!!.getBoolean("check_permissions") }
    /**
     * Each flag is read from arguments on first access, so arguments must already be set by then
     * or the !! throws.
     */
    private val setPermissionsOnly by lazy { arguments!!.getBoolean("set_permissions_only") }
    private val withAllowButton by lazy { arguments!!.getBoolean("with_allow_button") }

    /**
     * Must be assigned before onAllPermissionsChecked reads it, otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var noSuitableConnectionQuickFix: ConnectionQuickFix

    /**
     * Set the first time checkAllowButtonState sees an empty mask, so a second empty result on the
     * same visit shows no access instead of enabling the button.
     */
    private var allowGranted = false
    /**
     * Filled from stored credentials by checkPasswordIsSet and passed to applyPermissions; cleared
     * on hide or on a failed password check.
     */
    private var password: CharArray? = null
    /**
     * Null means the stored flag has not been read yet; checkPasswordIsSet only fills it while it
     * is null.
     */
    private var passwordExists: Boolean? = null

    init {
        setLogTag(TAG)
        App.component().inject(this)
    }

    //region Public interface

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Leaving the page cancels a running password check and drops every cached value, so the
        // next visit reads them all again.
        if (!isVisibleToUser) {
            clearByTag(PASSWORD_CHECK_TAG)
            password = null
            passwordExists = null
            allowGranted = false
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    fun isDestinationChanged(
        destinationId: String, checkPermissions: Boolean,
        setPermissionsOnly: Boolean, withAllowButton: Boolean
    ): Boolean {
        // True if any of the four values differs, e.g. the same destination with checkPermissions
        // flipped still counts as changed.
        return currentDestinationId() != destinationId || this.checkPermissions != checkPermissions ||
                this.setPermissionsOnly != setPermissionsOnly || this.withAllowButton != withAllowButton
    }

    fun selectBackupPlan(backupPlanId: Int) {
        backupPlanInteractor().select(backupPlanId)
    }

    fun checkAllowButtonState() {
        Timber.v("checkAllowButtonState()")
        permissionRepository().getPermissionMask(currentDestinationId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ backupPlanId ->
                val permissions = Permission.fromBits(backupPlanId)
                // The order of the checks matters: a non-empty mask always disables the button,
                // and only an empty mask looks at allowGranted. Example: empty mask on the first
                // call sets allowGranted and enables the button; another empty result on a later
                // call shows no access and disables it.
                when {
                    permissions.isNotEmpty() -> {
                        viewState.showResourcesDenied()
                        viewState.updateAllowButton(false, false)
                    }
                    allowGranted -> {
                        viewState.showNoAccess()
                        viewState.updateAllowButton(false, false)
                    }
                    else -> {
                        allowGranted = true
                        viewState.updateAllowButton(true, false)
                    }
                }
            }, { ex ->
                Timber.e("getBackupPlanResources(${currentDestinationId()}): $ex")
            })
    }

    /**
     * A passed check asks the interactor for the destination's password; a failed one forgets the
     * cached password and shows the status as not cached.
     */
    fun onPasswordResult(passed: Boolean) {
        if (passed) {
            backupPlanInteractor().requestPassword(currentDestinationId())
        } else {
            password = null
            viewState.showPasswordStatus(true, false, true)
        }
    }

    fun loadPermissionItems(backupPlanId: Int, rxPermissions: RxPermissions) {
        Timber.i("Current backup plan: ${Permission.fromBits(backupPlanId)}")
        // Counted while mapping so the allow button state below can be derived without a second
        // pass.
        var checkedCount = 0
        var checkedGrantedCount = 0
        val items = PermissionRegistry.all().map { permission ->
            val resourcePermission = PermissionsUtil.getPermissionMap()[permission]
            val runtimeGranted = rxPermissions.isGranted(resourcePermission)
            PermissionItem(permission, RxPermission(resourcePermission, runtimeGranted)).apply {

                // With runtime checking off every item counts as granted, so the checked state
                // follows plan membership alone.
                val isGranted = !checkPermissions || runtimeGranted // true if permission is not checked or granted

                // Example: the plan contains the permission, checkPermissions is true and the
                // runtime permission is denied, so isChecked is false while isRequired is true,
                // and the item lands in the required list below.
                val state =
                    permission.containsInto(backupPlanId) && isGranted  // backup plan contains permission and it is granted
                isChecked = state
                isRequired = permission.containsInto(backupPlanId) // backup plan contains permission

                if (isChecked) {
                    checkedCount++
                    if (this.rxPermission().granted) {
                        checkedGrantedCount++
                    }
                }
            }
        }.toList()

        viewState.setItems(items)
        viewState.hideLoading()

        // Required items are those in the plan whose runtime permission is not granted; none are
        // collected when checkPermissions is false.
        val required = items.filter { it.isRequired && !it.rxPermission().granted && checkPermissions }
        if (required.isNotEmpty()) {
            viewState.showRequiredItems(required)
        }
        // First value is true only when no item is checked; the second only when checking is on
        // and checked items exist but none is granted. Example: two checked, zero granted,
        // checking on gives (false, true).
        viewState.updateAllowButton(
            checkedCount == 0,
            checkPermissions && checkedCount > 0 && checkedGrantedCount == 0
        )

        // Re-reads the mask so the button also reflects the stored plan, not only the items just
        // built.
        checkAllowButtonState()
    }

    fun onAllowClick(rxPermissions: RxPermissions) {
        Timber.v("onButtonAllowClick")

        // check that password check is not in progress
        if (hasActiveDisposablesByTag(PASSWORD_CHECK_TAG)) {
            return
        }
        permissionRepository().getPermissionMask(currentDestinationId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ backupPlanId ->
                showBackupPlanPermissions(backupPlanId, rxPermissions)
            }, { error ->
                viewState.showError(error)
            })
    }

    fun onEditClick() {
        Timber.v("onButtonEditClick")
        checkAllowButtonState()
    }

    fun onPermissionItemClick(activity: Activity, requestCode: Int, permissionsItem: PermissionItem, rxPermissions: RxPermissions) {
        // The change type comes from the state before any toggling: a checked item means REMOVE,
        // an unchecked one ADD.
        val change =
            if (permissionsItem.isChecked) PermissionChange.ChangeType.REMOVE else PermissionChange.ChangeType.ADD
        Timber.v("onPermissionItemClick: $permissionsItem changeType:$change")

        if (!checkPermissions) {
            togglePermission(rxPermissions, permissionsItem, change)
        } else {
            // A resource kind with no runtime permission name in the map makes the click do
            // nothing.
            val permissionName = PermissionsUtil.getPermissionMap()[permissionsItem.resourceKind]
            permissionName?.let { permissionName ->
                // permission is not granted. Did user try to enable it?
                if (!permissionsItem.rxPermission().granted && change != PermissionChange.ChangeType.REMOVE) {
                    rxPermissions.requestEach(permissionName)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ permission ->
                            Timber.v("requestEach: $permission")
                            // Stores the result on the item so later clicks see the new grant
                            // state.
                            permissionsItem.setRxPermission(permission)
                            if (!permission.granted) {
                                // Removes the denied permission from the backup plan
                                permissionsItem.isChecked = false
                                permissionsItem.isRequired = false
                                changeBackupPlan(rxPermissions, permissionsItem, PermissionChange.ChangeType.REMOVE)

                                if (rxPermissions.isRevoked(permissionName)) {
                                    Timber.v("isRevoked: $permissionName")
                                    viewState.showPermissionDenied(setOf(permissionsItem.resourceKind), requestCode)
                                } else {
                                    Timber.v("isOther: $permissionName")
                                    // When the system would no longer show a rationale after a
                                    // denial, the request cannot be shown again, so the denied
                                    // screen is shown with the caller's requestCode.
                                    rxPermissions.shouldShowRequestPermissionRationale(activity, permissionName)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe({ shouldShow ->
                                            Timber.v("shouldShowRequestPermissionRationale: $shouldShow")
                                            if (!shouldShow) {
                                                viewState.showPermissionDenied(setOf(permissionsItem.resourceKind), requestCode)
                                            }
                                        }, { ex ->
                                            viewState.showError(ex)
                                        })
                                }
                            } else {
                                // Granted, so the original ADD goes through the normal toggle.
                                togglePermission(rxPermissions, permissionsItem, change)
                            }
                        }, { ex ->
                            viewState.showError(ex)
                        })
                } else {
                    togglePermission(rxPermissions, permissionsItem, change)
                }
            }
        }
    }

    fun onViewCreated(savedInstanceState: Bundle?) {
        // Only a fresh creation disables the button; after a restore it is left as it was.
        if (savedInstanceState == null) {
            viewState.updateAllowButton(false, false)
        }
        if (withAllowButton) {
            checkPasswordIsSet()
        } else {
            viewState.showPasswordStatus(false, false, false)
        }
    }

    fun loadPermissions(rxPermissions: RxPermissions) {
        viewState.showRequestProgress()
        permissionRepository().getPermissionMask(currentDestinationId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(BackupPlanIdObserver(rxPermissions))
    }

    // region Private API

    private fun checkPasswordIsSet() {
        // Loading is shown even when the call returns early below, because the running check
        // clears it in its doFinally.
        viewState.showLoading()
        if (hasActiveDisposablesByTag(PASSWORD_CHECK_TAG)) {
            Timber.w("Ignore 'checkPasswordIsSet' process because has active one")
            return
        }
        Timber.v("checkPasswordIsSet")
        val disposable = Single.fromCallable {
            val destination = destinationRepository().getDestination(currentDestinationId())
            val credential = destination.credentials().find(destination.id())
            // The elvis keeps values cached earlier and only fills them from the stored credential
            // while they are null. A missing credential gives passwordExists false, and that false
            // stays until the page is hidden.
            password = password ?: credential?.first?.toCharArray()
            passwordExists = (passwordExists ?: credential?.second) == true

            // A hint exists when the settings read for the destination returns a non-null value.
            val existsPasswordHint = destination.settings().read(destination.id(), false) != null

            // A null or empty password both give false for the first value.
            return@fromCallable Pair(password?.isNotEmpty() ?: false, existsPasswordHint)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                clearByTag(PASSWORD_CHECK_TAG)
                viewState.hidePasswordLoading()
            }
            .subscribe({ (passCached, hint) ->
                viewState.showPasswordStatus(true, passCached, !hint)
            }, { err ->
                viewState.showError(err)
            })

        addDisposableByTag(PASSWORD_CHECK_TAG, disposable)
    }

    /**
     * Turns the mask into the plan's permissions, the runtime names to request, and a map from
     * each permission to its name that the observer uses to match results. An empty plan requests
     * nothing.
     */
    private fun showBackupPlanPermissions(backupPlanId: Int, rxPermissions: RxPermissions) {
        val backupPlan = Permission.fromBits(backupPlanId)

        Timber.i("Current backup plan: $backupPlan")

        val permissions = PermissionsUtil.toPermissionArray(backupPlan)

        val needed = backupPlan
            .associate { it to PermissionsUtil.getPermissionMap()[it] }
        if (needed.isEmpty()) {
            return
        }

        // The observer removes entries from the map and treats the values as non-null names, hence
        // the unchecked cast.
        @Suppress("UNCHECKED_CAST")
        rxPermissions.requestEach(*permissions)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PermissionResultObserver(needed as MutableMap<Permission, String>, rxPermissions))
    }

    /**
     * Re-reads the mask after the dialogs and splits the plan into granted and not granted runtime
     * permissions; only the granted part decides whether anything is applied.
     */
    private fun onAllPermissionsChecked(rxPermissions: RxPermissions, successCall: Boolean) {
        Timber.d("onAllPermissionsChecked(). Do last check")
        permissionRepository().getPermissionMask(currentDestinationId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ backupPlanId ->
                val grantedPermissions = PermissionsUtil.getGrantedResourcesRx(
                    rxPermissions, Permission.fromBits(backupPlanId)
                )
                val notGrantedPermissions = PermissionsUtil.getNotGrantedResourcesRx(
                    rxPermissions, Permission.fromBits(backupPlanId)
                )

                if (notGrantedPermissions.isNotEmpty()) {
                    Timber.e("Some resources are denied: $notGrantedPermissions")
                }

                if (grantedPermissions.isNotEmpty()) {
                    viewState.showLoading()
                    // When the quick fix applies, the edit prompt is shown and applyPermissions is
                    // told not to proceed; otherwise it proceeds.
                    val proceed = if (noSuitableConnectionQuickFix.isApplicable) {
                        viewState.showEditPrompt()
                        false
                    } else {
                        true
                    }
                    backupPlanInteractor().applyPermissions(
                        currentDestinationId(),
                        setPermissionsOnly, password,
                        passwordExists ?: false, proceed
                    )
                } else {
                    // No granted permission means nothing is applied, and the result is shown with
                    // code 1.
                    viewState.showAllowResult(successCall, 1)
                }
            }, { ex ->
                viewState.showError(ex)
            })
    }

    private fun handleAllowError(error: Throwable) {
        viewState.hideLoading()
        viewState.showError(error)
    }

    private fun changeBackupPlan(
        rxPermissions: RxPermissions,
        item: PermissionItem,
        changeType: PermissionChange.ChangeType
    ) {
        Timber.d("ChangeBackupPlan: $changeType ${item.resourceKind}, DI: ${currentDestinationId()}")
        // Writes the ADD or REMOVE for this resource kind; on success the row is redrawn and the
        // allow button rechecked, and errors are shown.
        permissionRepository().changePermission(currentDestinationId(), item.resourceKind, changeType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { viewState.showChangeProgress() }
            .subscribe({
                onChangeComplete(rxPermissions, item)
            }, {
                handleChangeError(it)
            })
    }

    private fun onChangeComplete(rxPermissions: RxPermissions, item: PermissionItem) {
        viewState.updateItem(item)
        checkAllowButtonState()
    }

    private fun handleChangeError(error: Throwable) {
        viewState.showError(error)
    }

    private fun togglePermission(
        rxPermissions: RxPermissions,
        item: PermissionItem,
        changeType: PermissionChange.ChangeType
    ) {
        // Both flags flip together because both follow plan membership here. Example: a checked
        // and required item becomes unchecked and not required, and REMOVE is written.
        item.let {
            it.isChecked = !it.isChecked
            it.isRequired = !it.isRequired
        }
        changeBackupPlan(rxPermissions, item, changeType)
    }
    // endregion

    private inner class BackupPlanIdObserver(private val rxPermissions: RxPermissions) :
        SingleObserver<Int> {
        /**
         * Progress was already shown by loadPermissions; this shows it again once the read is
         * subscribed.
         */
        override fun onSubscribe(d: Disposable) {
            viewState.showRequestProgress()
        }

        override fun onSuccess(t: Int) {
            loadPermissionItems(t, rxPermissions)
        }

        /**
         * A failed mask read hides loading and shows the error.
         */
        override fun onError(e: Throwable) {
            handleAllowError(e)
        }
    }

    // region Nested classes

    inner class PermissionResultObserver(
        private val needed: MutableMap<Permission, String>,
        private val rxPermissions: RxPermissions
    ) : Observer<RxPermission> {

        /**
         * Results are sorted into these two maps by the plan permission they belong to; both are
         * emptied on subscribe.
         */
        private val grantedPermissions = HashMap<Permission, RxPermission>()
        private val deniedPermissions = HashMap<Permission, RxPermission>()

        override fun onSubscribe(d: Disposable) {
            grantedPermissions.clear()
            deniedPermissions.clear()
        }

        override fun onNext(permission: RxPermission) {
            Timber.v("onNext $permission")
            // Reverse lookup by runtime name. Matched keys are removed from needed, so when two
            // plan permissions share one name, each emission of that name matches a different key.
            // Names not in needed are ignored.
            val resourceKind = needed.keys.firstOrNull { needed[it] == permission.name }

            if (permission.granted) {
                resourceKind?.let {
                    needed.remove(it)
                    grantedPermissions[it] = permission
                }
            } else {
                resourceKind?.let {
                    needed.remove(it)
                    deniedPermissions[it] = permission
                }
            }
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {
            Timber.v("onComplete granted=$grantedPermissions")
            Timber.v("onComplete denied= $deniedPermissions")

            var hasRevoked = false
            var hasBlocked = false

            // A denial counts as revoked when the system reports it revoked, otherwise as blocked
            // when no rationale may be shown. Example: a single denial that is not revoked and
            // still allows a rationale sets neither flag.
            deniedPermissions.forEach { (_, permission) ->
                when {
                    rxPermissions.isRevoked(permission.name) -> {
                        Timber.v("revoked: ${permission.name}")
                        hasRevoked = true
                    }
                    // denied and no rationale may be shown anymore
                    !permission.shouldShowRequestPermissionRationale -> {
                        hasBlocked = true
                    }
                }
            }

            Timber.v("hasRevoked: $hasRevoked")
            Timber.v("hasBlocked: $hasBlocked")

            // Any revoked or blocked denial shows the denied screen for every denied permission
            // with request code 1; otherwise the last check runs with successCall false.
            if (hasRevoked || hasBlocked) {
                viewState.showPermissionDenied(deniedPermissions.keys.toList(), 1)
            } else {
                onAllPermissionsChecked(rxPermissions, false)
            }
        }
    }
    // endregion
}
