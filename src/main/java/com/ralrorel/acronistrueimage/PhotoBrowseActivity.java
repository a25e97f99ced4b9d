/*
 * Browses backed-up photos or videos in a grid and restores the items the user selects. The set of
 * resource kinds from the intent chooses the title and goes to the grid fragment along with the
 * device browser. onRestore always uses the PHOTOS category, even when the set holds videos.
 */
package com.ralrorel.acronistrueimage;

import android.content.Intent;
import android.os.Bundle;

import com.ralrorel.abc.R;
import com.ralrorel.browse.fragments.PhotoGridFragment;
import com.ralrorel.engine.ProviderItem;
import com.ralrorel.restore.RestoreCallback;
import com.ralrorel.restore.RestoreController;

import java.util.HashSet;

public class PhotoBrowseActivity extends BrowseActivity implements RestoreCallback {

    private PhotoGridFragment photoGridFragment;
    private HashSet resourceKinds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (deviceBrowser == null)
            return;

        Intent intent = getIntent();
        if (!intent.hasExtra("resource_kind_set")) {
            throw new IllegalArgumentException("Extra resource_kind_set must be set!");
        }

        resourceKinds = (HashSet) intent.getSerializableExtra("resource_kind_set");

        // PHOTOS takes precedence, so a set holding both kinds gets the photos title. A set with
        // neither kind keeps whatever title the base class set.
        if (resourceKinds.contains(ProviderItem.PHOTOS)) {
            super.setBrowseTitle(getResources().getString(R.string.photos));
        } else if (resourceKinds.contains(ProviderItem.VIDEOS)) {
            super.setBrowseTitle(getResources().getString(R.string.videos));
        }

        setRestoreController(new RestoreController(this));

        addPhotoGridFragment();

        // Runs after addPhotoGridFragment, so photoGridFragment is already assigned.
        setRestoreSelectable(photoGridFragment);
    }

    @Override
    public void onRestore() {
        restore(BrowseCategory.PHOTOS);
    }

    private void addPhotoGridFragment() {
        photoGridFragment = PhotoGridFragment.newInstance(resourceKinds, deviceBrowser);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, photoGridFragment).commit();
    }
}
