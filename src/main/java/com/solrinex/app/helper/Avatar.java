/*
 * Offers two static entry points that work through App.activity()'s FragmentManager. The
 * background picker shows AvatarBGTabbedDialog. The photo picker adds a headless FotoPicker, which
 * opens an image chooser when it is created. When the result comes back, FotoPicker saves the
 * chosen image, refreshes the drawer header through App.getMain(), and removes itself.
 */
package com.solrinex.app.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solrinex.app.R;
import com.solrinex.app.helper.avatar.AvatarBGTabbedDialog;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pickers for the drawer header: the background image and the profile photo.
 */
public abstract class Avatar {

    public static void initBGPicker() {
        // The dialog is shown under the tag "avatar_bg".
        new AvatarBGTabbedDialog().show(App.activity().getSupportFragmentManager(), "avatar_bg");
    }

    public static void initFotoPicker() {
        // The fragment has no view; adding it is what triggers the chooser in its onCreate.
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        App.activity().getSupportFragmentManager().beginTransaction()
                .add(new FotoPicker(), "foto_picker").commitAllowingStateLoss();
    }

    /**
     * Headless fragment: asks for an image and saves it as the profile photo (a JPEG at
     * Vendedor.getPicImagePath()), then refreshes the drawer header.
     */
    public static class FotoPicker extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            // Request code 1; the result returns to this fragment's onActivityResult.
            startActivityForResult(Intent.createChooser(intent, Co.get(R.string.str_select_foto)), 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A cancelled pick or an empty result skips saving, but the fragment is still removed
            // below.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // try-with-resources closes both streams even when decoding or writing fails.
                try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(Vendedor.getPicImagePath())) {
                    // Re-encodes the image as JPEG at quality 90. Data that BitmapFactory cannot
                    // decode yields null, so the call throws and control goes to the catch.
                    BitmapFactory.decodeStream(in).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    App.getMain().setProfileFoto();
                    Notify.toastSuccess(Co.get(R.string.foto_perfil_actualizada));
                } catch (Exception e) {
                    // Failures are only logged; the user sees no message.
                    Log.printStackTrace(e);
                }
            }
            // Runs for every result, so the headless fragment never stays attached after one pick.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
