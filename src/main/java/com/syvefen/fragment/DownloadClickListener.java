/*
 * Downloads the medium if write access to external storage is already granted. Otherwise it asks
 * for that permission with request code 0, and the fragment's onRequestPermissionsResult starts
 * the download once it is granted.
 */
package com.syvefen.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v13.app.FragmentCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.syvefen.util.AppUtils;

class DownloadClickListener implements View.OnClickListener {

    final MediumDetailFragment fragment;

    DownloadClickListener(MediumDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            AppUtils.downloadMedia(fragment.getActivity(), fragment.medium);
        } else {
            // Requesting through the fragment sends the result to the fragment's own
            // onRequestPermissionsResult.
            FragmentCompat.requestPermissions(fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
}
