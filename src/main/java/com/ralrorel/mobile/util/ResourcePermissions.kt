/*
 * Maps the app's backup resource kinds (Permission values) to Android permission strings, and
 * filters a plan's kinds by whether their permission is granted right now. The four query methods
 * all look each kind up in permissionByResource, skip kinds with no entry, and check the
 * permission either through ContextCompat against a Context or through an RxPermissions instance.
 * Each call returns a new set, and the object keeps no state besides its fixed maps.
 * getPermissionsForRestore builds restore sets on its own with a when, and toPermissionArray turns
 * kinds into distinct permission strings for a request.
 */
package com.ralrorel.mobile.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ralrorel.mobile.entity.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

object ResourcePermissions {


    //RESOURCE_TO_PERMISSIONS_MAPPINGS
    private val permissionByResource: HashMap<Permission, String> = hashMapOf(
                Permission.Contacts to Manifest.permission.READ_CONTACTS,
                Permission.Photos to Manifest.permission.READ_EXTERNAL_STORAGE,
                Permission.Videos to Manifest.permission.READ_EXTERNAL_STORAGE,
                Permission.Messages to Manifest.permission.READ_SMS,
                Permission.Calendars to Manifest.permission.READ_CALENDAR
    )

    //RESOURCE_TO_PERMISSIONS_MAPPINGS
    private val permissionByResourceRestore: HashMap<Permission, String> = hashMapOf(
                // WRITE = RESTORE
                Permission.Contacts to Manifest.permission.WRITE_CONTACTS,
                Permission.Photos to Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Permission.Videos to Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Permission.Messages to Manifest.permission.READ_SMS, // same permission for restore
                Permission.Calendars to Manifest.permission.WRITE_CALENDAR
    )

    //PERMISSIONS_TO_RESOURCE_MAPPINGS
    private val resourceByPermission: HashMap<String, Permission> = hashMapOf(
                Manifest.permission.READ_CONTACTS to Permission.Contacts,
                Manifest.permission.READ_EXTERNAL_STORAGE to Permission.Photos,
                Manifest.permission.READ_EXTERNAL_STORAGE to Permission.Videos,
                Manifest.permission.READ_SMS to Permission.Messages,
                Manifest.permission.READ_CALENDAR to Permission.Calendars
    )

    //PERMISSIONS_TO_RESOURCE_MAPPINGS
    private val resourceByPermissionRestore: HashMap<String, Permission> = hashMapOf(
                Manifest.permission.WRITE_CONTACTS to Permission.Contacts,
                Manifest.permission.WRITE_EXTERNAL_STORAGE to Permission.Photos,
                Manifest.permission.WRITE_EXTERNAL_STORAGE to Permission.Videos,
                Manifest.permission.READ_SMS to Permission.Messages,
                Manifest.permission.WRITE_CALENDAR to Permission.Calendars
    )

    /**
     * Returns the plan's kinds whose read permission is denied right now; a kind absent from
     * permissionByResource is skipped, so it never counts as not granted, and an empty plan gives
     * an empty set.
     */
    fun getNotGrantedResources( context: Context, resourcesFromPlan: Set<Permission>): Set<Permission> {
        val notGranted = mutableSetOf<Permission>()

        for (resource in resourcesFromPlan) {
            val permission = permissionByResource[resource]
            if (permission == null) continue
            // checkSelfPermission answers with PERMISSION_GRANTED or PERMISSION_DENIED, so
            // comparing with DENIED is the exact complement of the check in getGrantedResources.
            if (ContextCompat.checkSelfPermission(
                            context,
                            permission) == PackageManager.PERMISSION_DENIED) {
                notGranted.add(resource)
            }
        }
        return notGranted
    }

    /**
     * Same filtering as getNotGrantedResources, but asks RxPermissions.isGranted instead of a
     * Context.
     */
    fun getNotGrantedResourcesRx(rxPermissions: RxPermissions, resourcesFromPlan: Set<Permission>): Set<Permission> {
        val notGranted = mutableSetOf<Permission>()

        for (resource in resourcesFromPlan) {
            val permission = permissionByResource[resource]
            if (permission == null) continue
            if (!rxPermissions.isGranted(permission)) {
                notGranted.add(resource)
            }
        }
        return notGranted
    }


    /**
     * For mapped kinds this is the complement of getNotGrantedResources, and an unmapped kind is
     * in neither result; e.g. {Contacts, Photos} with only READ_CONTACTS granted gives {Contacts}
     * here and {Photos} there.
     */
    fun getGrantedResources(context: Context, resourcesFromPlan: Set<Permission>): Set<Permission> {
        val granted = mutableSetOf<Permission>()

        for (resource in resourcesFromPlan) {
            val permission = permissionByResource[resource]
            if (permission == null) continue
            if (ContextCompat.checkSelfPermission(
                            context,
                            permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(resource)
            }
        }
        return granted
    }

    /**
     * Rx counterpart of getGrantedResources, with the same skipping of unmapped kinds.
     */
    fun getGrantedResourcesRx(rxPermissions: RxPermissions, resourcesFromPlan: Set<Permission>): Set<Permission> {
        val granted = mutableSetOf<Permission>()

        for (resource in resourcesFromPlan) {
            val permission = permissionByResource[resource]
            if (permission == null) continue
            if (rxPermissions.isGranted(permission)) {
                granted.add(resource)
            }
        }
        return granted
    }


    /**
     * Builds the set to request before restoring a kind. Contacts also needs
     * WRITE_EXTERNAL_STORAGE, and Calendars needs read as well as write. Reminders can't be
     * restored and throws. Kinds handled by the else branch return an empty set.
     */
    fun getPermissionsForRestore(resourceKind: Permission): Set<String> {
        val permissions = mutableSetOf<String>()
        when (resourceKind) {
            Permission.Contacts -> {
                permissions.add(Manifest.permission.READ_CONTACTS)
                permissions.add(Manifest.permission.WRITE_CONTACTS)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            Permission.Photos -> {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            Permission.Videos -> {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            Permission.Calendars -> {
                permissions.add(Manifest.permission.READ_CALENDAR)
                permissions.add(Manifest.permission.WRITE_CALENDAR)
            }
            // Throws instead of returning, so callers must keep Reminders out of restore requests
            // or catch IllegalArgumentException.
            Permission.Reminders -> {
                throw IllegalArgumentException("Reminders can't be restored")
            }
            Permission.Messages -> {
                permissions.add(Manifest.permission.READ_SMS)
            }
            else -> {
            }
        }

        return permissions
    }

    /**
     * Hands out the same HashMap instance every lookup here reads, so any change made through it
     * affects all of them.
     */
    fun getPermissionMap() = permissionByResource

    /**
     * Collects distinct permission strings; {Photos, Videos} yields a one-element array holding
     * READ_EXTERNAL_STORAGE, because the HashSet drops the repeat, and element order follows the
     * HashSet, not the input.
     */
    fun toPermissionArray(resourceKinds: Set<Permission>): Array<String> {
        val permissions = HashSet<String>()
        for (resourceKind in resourceKinds) {
            val permission = permissionByResource[resourceKind]
            if (permission == null) continue
            permissions.add(permission)
        }
        return permissions.toTypedArray() // create new array
    }

}
