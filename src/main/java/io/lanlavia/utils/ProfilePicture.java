/*
 * Shows a phone number's profile picture in an ImageView, first from a download URL cached in the
 * "dp" or "dp_thumb" preferences under "profile_<phone>", then from Firebase Storage. The storage
 * lookup reloads and re-caches the picture only when the returned URL differs from the cached one.
 * If the object is missing or access is refused, it shows the default drawable and drops the
 * cached entry. The full mode also loads the cached thumbnail URL as Glide's low-resolution
 * preview.
 */
package io.lanlavia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;

import io.lanlavia.GlideApp;
import io.lanlavia.R;

import java.util.Objects;

public class ProfilePicture {
    /**
     * Any mode other than these two constants skips both cached loads and keeps both references
     * empty.
     */
    public static final int MODE_PROFILE_PICTURE = 1;
    public static final int MODE_THUMBNAIL = 2;
    private static final String SHARED_REFERENCE_FULL = "dp";
    private static final String SHARED_REFERENCE_THUMB = "dp_thumb";
    private static final String STORAGE_REFERENCE_FULL = "profile";
    private static final String STORAGE_REFERENCE_THUMB = "profile_thumb";

    public static void load(final String phoneNumber, final Context context, final ImageView imageView, int mode) {
        // These stay empty unless mode matches one of the two constants.
        String storageRef = "";
        String prefRef = "";
        if (mode == MODE_PROFILE_PICTURE) {
            storageRef = STORAGE_REFERENCE_FULL;
            prefRef = SHARED_REFERENCE_FULL;
        } else if (mode == MODE_THUMBNAIL) {
            storageRef = STORAGE_REFERENCE_THUMB;
            prefRef = SHARED_REFERENCE_THUMB;
        }
        if (mode == MODE_PROFILE_PICTURE) {
            // The placeholder shows until the cached full URL loads, and the cached thumbnail URL
            // runs as a parallel thumbnail request.
            GlideApp.with(context.getApplicationContext()).load(context.getApplicationContext().getSharedPreferences(SHARED_REFERENCE_FULL, Context.MODE_PRIVATE).getString("profile_" + phoneNumber, "")).placeholder(R.drawable.profile_default).thumbnail(GlideApp.with(context.getApplicationContext()).load(context.getApplicationContext().getSharedPreferences(SHARED_REFERENCE_THUMB, Context.MODE_PRIVATE).getString("profile_" + phoneNumber, ""))).into(imageView);
        } else if (mode == MODE_THUMBNAIL) {
            GlideApp.with(context.getApplicationContext()).load(context.getApplicationContext().getSharedPreferences(SHARED_REFERENCE_THUMB, Context.MODE_PRIVATE).getString("profile_" + phoneNumber, "")).placeholder(R.drawable.profile_default).into(imageView);
        }
        // An effectively final copy is needed because the lambdas capture it and prefRef is
        // reassigned above.
        String finalPrefRef = prefRef;
        // Looks up <storage folder>/<phone>/profile.jpg, so the full picture and the thumbnail
        // come from separate folders.
        FirebaseStorage.getInstance().getReference(storageRef).child(phoneNumber).child("profile.jpg").getDownloadUrl().addOnSuccessListener(uri -> {
            final SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(finalPrefRef, Context.MODE_PRIVATE);
            // When the cached URL is non-empty and equal to the new one, the image already shown
            // is current, so nothing is reloaded or rewritten.
            if (sharedPreferences == null || (Objects.equals(sharedPreferences.getString("profile_" + phoneNumber, ""), uri.toString()) && !uri.toString().equals(""))) {
                return;
            }
            if (mode == MODE_PROFILE_PICTURE) {
                // Any load error falls back to the default drawable.
                GlideApp.with(context.getApplicationContext()).load(uri).thumbnail(GlideApp.with(context.getApplicationContext()).load(context.getApplicationContext().getSharedPreferences(SHARED_REFERENCE_THUMB, Context.MODE_PRIVATE).getString("profile_" + phoneNumber, ""))).error(R.drawable.profile_default).into(imageView);
            } else {
                GlideApp.with(context.getApplicationContext()).load(uri).error(R.drawable.profile_default).into(imageView);

            }
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Caching the new URL lets the next call show it immediately, before the storage
            // lookup answers.
            editor.putString("profile_" + phoneNumber, uri.toString());
            editor.apply();
        }).addOnFailureListener(e -> {
            StorageException exception = (StorageException) e;
            // Only these two codes reset the picture; other failures leave the cached image shown
            // and its entry in place.
            if (exception.getErrorCode() == StorageException.ERROR_OBJECT_NOT_FOUND || exception.getErrorCode() == StorageException.ERROR_NOT_AUTHORIZED) {
                final SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(finalPrefRef, Context.MODE_PRIVATE);
                if (sharedPreferences == null) {
                    return;
                }
                GlideApp.with(context.getApplicationContext()).load(R.drawable.profile_default).into(imageView);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                // Removing the key means the next call has no cached URL to show first.
                editor.remove("profile_" + phoneNumber);
                editor.apply();
            }
        });
    }
}
