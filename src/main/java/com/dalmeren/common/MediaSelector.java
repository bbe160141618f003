/*
 * Lets an Activity or Fragment pick media without handling activity results itself. A headless,
 * retained MediaFragment is added to the host's FragmentManager under a fixed tag, but only on the
 * first select call. Each select call stores the callback on that fragment, requests the storage
 * permissions through RxPermissions, and on grant opens the Matisse picker. The picked paths come
 * back through the fragment's onActivityResult and go to the callback set most recently. Selectors
 * built on the same FragmentManager share one fragment, because it is looked up by tag before a
 * new one is created.
 */
package com.dalmeren.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.dalmeren.common.engine.GlideImageEngine;
import com.dalmeren.ui.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Set;

/**
 *  媒体选择器，避免在Activity中出现回调，有权限校验
 *
 */
@Keep
public class MediaSelector {
    /**
     * Serves as the fragment tag, so findMediaFragment can reuse a fragment already attached to
     * the manager.
     */
    private final String TAG = "MediaSelector";

    /**
     * Set up in the constructor, but no fragment is looked up or added until the first get().
     */
    Lazy<MediaFragment> mMediaFragment;

    public interface Lazy<V> {
        V get();
    }

    public MediaSelector(@NonNull FragmentActivity activity) {
        mMediaFragment = getLazySingleton(activity.getSupportFragmentManager());
    }

    public MediaSelector(@NonNull Fragment fragment) {
        mMediaFragment = getLazySingleton(fragment.getChildFragmentManager());
    }

    private MediaFragment findMediaFragment(@NonNull FragmentManager fragmentManager) {
        return (MediaFragment) fragmentManager.findFragmentByTag(TAG);
    }

    @NonNull
    private Lazy<MediaFragment> getLazySingleton(@NonNull final FragmentManager fragmentManager) {
        return new Lazy<MediaFragment>() {
            private MediaFragment fragment;

            // Synchronized so that two calls at once cannot both add a fragment. After the first
            // call, the cached instance is returned without checking the manager again.
            @Override
            public synchronized MediaFragment get() {
                if (fragment == null) {
                    fragment = getMediaFragment(fragmentManager);
                }
                return fragment;
            }
        };
    }

    private MediaFragment getMediaFragment(@NonNull FragmentManager fragmentManager) {
        MediaFragment mediaFragment = findMediaFragment(fragmentManager);
        // An existing fragment with the tag is reused as it is, callbacks included.
        boolean isNewInstance = mediaFragment == null;
        if (isNewInstance) {
            mediaFragment = new MediaFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction().add(mediaFragment, TAG);
            // commitNow adds the fragment synchronously, so it is attached before selectSingle or
            // selectMulti runs on it, and a later findFragmentByTag finds it.
            transaction.commitNow();
        }
        return mediaFragment;
    }

    public void selectImage(MediaCallback callback) {
        mMediaFragment.get().selectSingle(callback, MimeType.ofImage());
    }

    public void selectGif(MediaCallback callback) {
        mMediaFragment.get().selectSingle(callback, MimeType.of(MimeType.GIF));
    }

    public void selectVideo(MediaCallback callback) {
        mMediaFragment.get().selectSingle(callback, MimeType.ofVideo());
    }

    /**
     * maxSize becomes Matisse's maxSelectable limit.
     */
    public void selectMultiImage(MediaMultiCallback callback, int maxSize) {
        mMediaFragment.get().selectMulti(callback, MimeType.ofImage(), maxSize);
    }

    public void selectMultiVideo (MediaMultiCallback callback, int maxSize) {
        mMediaFragment.get().selectMulti(callback, MimeType.ofVideo(), maxSize);
    }

    /**
     * 媒体回调接口
     */
    @Keep
    public interface MediaCallback {
        void onMediaCaptured(String path);
    }

    @Keep
    public interface MediaMultiCallback {
        void onMediaCaptured(List<String> paths);
    }

    public static class MediaFragment extends Fragment {

        /**
         * The only request code this fragment starts; results carrying any other code are ignored.
         */
        private static final int REQUEST_CODE_MEDIA = 4097;

        /**
         * At most one of the two is non-null after a select call, since each select method clears
         * the other. That decides which shape of result onActivityResult delivers.
         */
        private MediaCallback singleCallback;
        private MediaMultiCallback multiCallback;


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps this fragment instance, and so its callback fields, across configuration
            // changes while the picker is open.
            setRetainInstance(true);
        }

        public void selectSingle(MediaCallback callback, Set<MimeType> mimeType) {
            singleCallback = callback;
            multiCallback = null;

            final MediaFragment fragment = this;
            RxPermissions rxPermissions = new RxPermissions(this);
            // RxPermissions emits a single boolean for the pair, true only when both permissions
            // are granted.
            rxPermissions
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe((Consumer<Boolean>) granted -> fragment.launchMatisseSingle(mimeType, granted),
                            (Consumer<Throwable>) MediaFragment::onSingleError);
        }

        public void selectMulti(MediaMultiCallback callback, Set<MimeType> mimeType, int maxSize) {
            multiCallback = callback;
            singleCallback = null;

            final MediaFragment fragment = this;
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe((Consumer<Boolean>) grantResult -> fragment.launchMatisseMulti(mimeType, maxSize, grantResult),
                            (Consumer<Throwable>) MediaFragment::onMultiError);
        }


        /**
         * Single selection is forced by maxSelectable(1). countable(false) shows check marks
         * instead of numbered badges.
         */
        private void launchMatisseSingle(Set<MimeType> mimeType, Boolean grantResult) {
            if (grantResult) {
                Matisse.from(this)
                        .choose(mimeType)
                        .countable(false)
                        .maxSelectable(1)
                        .showSingleMediaType(true)
                        .imageEngine(new GlideImageEngine())
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_CODE_MEDIA);
            } else {
                // On denial the picker never opens and the stored callback is never called.
                Toast.makeText(getActivity(), "请允许存储权限", Toast.LENGTH_SHORT).show();
            }

        }

        private void launchMatisseMulti(Set<MimeType> mimeType,int maxNum, Boolean grantResult) {
            if (grantResult) {
                Matisse.from(this)
                        .choose(mimeType)
                        .countable(false)
                        .maxSelectable(maxNum)
                        .showSingleMediaType(true)
                        .imageEngine(new GlideImageEngine())
                        .theme(R.style.Matisse_Dracula)
                        .forResult(REQUEST_CODE_MEDIA);
            } else {
                Toast.makeText(getActivity(), "请允许存储权限", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // A cancelled picker, an unknown request code or missing data leaves the callbacks
            // uncalled.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_MEDIA && data != null) {
                List<String> selected = Matisse.obtainPathResult(data);
                if (selected != null && !selected.isEmpty()) {
                    if (singleCallback != null) {
                        // A single callback gets only the first path, for example "a.jpg" from
                        // ["a.jpg"].
                        singleCallback.onMediaCaptured(selected.get(0));
                    }
                    if (multiCallback != null) {
                        multiCallback.onMediaCaptured(selected);
                    }
                }
            }
        }

        /**
         * Permission-request errors are ignored here, so no callback fires and no message is
         * shown.
         */
        private static void onSingleError(Throwable throwable) {

        }

        private static void onMultiError(Throwable throwable) {

        }

    }

}
