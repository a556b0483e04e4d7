package com.solrinex.app.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fmlib.alert.FMAlert;
import com.solrinex.app.R;
import com.solrinex.app.adapter.contactos.ContactosAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.Theme;
import com.solrinex.app.helper.contactos.Contactos;
import com.solrinex.app.helper.server.Server;
import com.solrinex.app.model.Contacto;
import com.solrinex.app.util.Log;
import com.solrinex.app.util.Time;
import com.solrinex.app.widget.DividerItemDecoration;
import com.solrinex.app.widget.ViewAnimation;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactosFragment extends Fragment {

    /**
     * Static so that the static sync callbacks can reach the live fragment's views. onDestroy
     * clears mAct, recyclerView and adapter, so those callbacks only work while the fragment
     * exists.
     */
    public static Activity      mAct;
    public static ContactosAdapter adapter;
    public static LinearLayout  lytProgress;
    public static View lytEmpty;
    public static LinearLayout layout_2;
    public static RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout_2 = (LinearLayout) inflater.inflate(R.layout.fragment_contactos, container, false);

        // Without this, the fragment gets neither menu callback.
        setHasOptionsMenu(true);

        return layout_2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAct = getActivity();

        Theme.checkTheme();

        lytEmpty    = layout_2.findViewById(R.id.lytEmpty);
        lytProgress = layout_2.findViewById(R.id.lytProgress);

        ProgressBar mProgress = lytProgress.findViewById(R.id.progressBar);

        // Tints the spinner with the theme's light color.
        mProgress.getIndeterminateDrawable().setColorFilter(Theme.getThemeColorLight(), PorterDuff.Mode
                .MULTIPLY);

        lytProgress.setVisibility(View.GONE);

        // Must run before the adapter is built, since the adapter takes Contactos.getAll().
        Contactos.load();

        adapter = new ContactosAdapter(getActivity(), Contactos.getAll());
        recyclerView = layout_2.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.setAdapter(adapter);

        // on item list clicked
        adapter.setOnItemClickListener(new ContactosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Contacto obj, int position) {
                CharSequence[] items = { Co.get(R.string.str_edit), Co.get(R.string.str_delete) };

                new MaterialDialog.Builder(App.activity())
                        .icon(new IconicsDrawable(App.activity(), FontAwesome.Icon.faw_file)
                                .color(Theme.getColor()).actionBar())
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback()
                        {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                            {
                                // The indexes follow the order of items: 0 is edit, 1 is delete.
                                if (which == 0)
                                    // edit
                                    openModal(obj.getId());
                                else if (which == 1)
                                    // delete
                                    deleteConfirm(obj);
                            }
                        }).show();
            }
        });

        if(Contactos.count() == 0) {
            recyclerView.setVisibility(View.GONE);
            lytEmpty.setVisibility(View.VISIBLE);
        }
    }

    public final void deleteConfirm(final Contacto c) {
        FMAlert sDialog;

        sDialog = new FMAlert(App.activity(), 3);
        sDialog.setTitleText(Co.get(R.string.delete_contacto));
        sDialog.setContentText(Co.get(R.string.str_delete_confirm));
        sDialog.setConfirmText(Co.get(R.string.str_delete_confirm_yes));
        sDialog.setConfirmClickListener(new FMAlert.OnSweetClickListener() {
            @Override
            public void onClick(FMAlert sDialog) {
                sDialog.dismissWithAnimation();

                c.delete();

                adapter.notifyDataSetChanged();

                // Deleting the last contact swaps the list for the empty view.
                if(Contactos.count() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    lytEmpty.setVisibility(View.VISIBLE);
                }
            }
        });
        sDialog.showCancelButton(true);
        sDialog.setCancelText(Co.get(R.string.str_no));
        sDialog.setCancelClickListener(new FMAlert.OnSweetClickListener() {
            @Override
            public void onClick(FMAlert sDialog) {
                sDialog.cancel();
            }
        });
        sDialog.show();
    }

    /**
     * Sends every contact as {id, name} under action APP_CONTACTOS, do=sync. It does nothing when
     * Server.canSend() is false. If JSON building fails, nothing is sent and loading never starts.
     */
    public final void sync() {
        if(!Server.canSend())
            return;

        JSONObject sJson = new JSONObject();
        JSONArray  sArr1 = new JSONArray();

        try {

            for(Contacto contacto : (List<Contacto>) Contactos.getAll()) {
                JSONObject pJson = new JSONObject();

                pJson.put("id", contacto.getId());
                pJson.put("name", contacto.getName());

                sArr1.put(pJson);
            }

            sJson.put("action", "APP_CONTACTOS");
            sJson.put("do", "sync");
            sJson.put("contactos", sArr1);

            Server.send(sJson);
            // Loading starts only after the send is queued; onSyncResult ends it.
            startLoading();

        } catch (JSONException e) {
            Log.printStackTrace(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation closes the whole host activity rather than popping the fragment.
            mAct.finish();
            return true;
        }

        if (item.getItemId() == R.id.icon_sync) {
            sync();

            return true;
        }

        if (item.getItemId() == R.id.icon_add) {
            openModal(null);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_contactos, menu);

        menu.findItem(R.id.icon_sync).setIcon(
                new IconicsDrawable(
                        mAct, GoogleMaterial.Icon.gmd_sync
                ).colorRes(
                        R.color.white
                ).actionBar()
        );

        menu.findItem(R.id.icon_add).setIcon(
                new IconicsDrawable(
                        mAct, GoogleMaterial.Icon.gmd_add_circle_outline
                ).colorRes(
                        R.color.white
                ).actionBar()
        );
    }

    /**
     * A null contactoId means add mode; otherwise the contact is edited and must exist in
     * Contactos.
     */
    public final void openModal(final String contactoId) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(App.activity())
                .title(
                        contactoId == null ? R.string.add_contacto : R.string.edit_contacto
                ).customView(R.layout.contactos_modal, true)
                .negativeText(R.string.str_close)
                .positiveText(R.string.str_acceptar)
                .negativeColor(Theme.getColor())
                .positiveColor(Theme.getColor())
                .cancelable(false)
                .autoDismiss(false);

        final MaterialDialog dialog = builder.build();
        View view = dialog.getCustomView();
        final EditText contact_name = view.findViewById(R.id.nombre);

        if(contactoId != null) {
            Contacto c = Contactos.get(contactoId);

            contact_name.setText(c.getName());
        }

        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                String name = contact_name.getText().toString().trim();

                // A blank or whitespace-only name shows an error toast, and the dialog still
                // closes below without saving.
                if(name.isEmpty()) {
                    Notify.toastError(Co.get(R.string.contact_empty_field));
                } else {
                    if(contactoId == null) {

                        Contacto contact = new Contacto(Time.bigintId(), name);

                        contact.save();

                        adapter.notifyDataSetChanged();

                        Notify.toastSuccess(Co.get(R.string.contacto_agregado));

                        // The first contact added to an empty list switches from the empty view to
                        // the list.
                        if(recyclerView.getVisibility() == View.GONE) {
                            recyclerView.setVisibility(View.VISIBLE);
                            lytEmpty.setVisibility(View.GONE);
                        }
                    } else {
                        Contacto contact = Contactos.get(contactoId);

                        contact.setName(name);

                        contact.save();

                        adapter.notifyDataSetChanged();

                        Notify.toastSuccess(Co.get(R.string.str_modificado));
                    }
                }

                dialog.dismiss();
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        });

        // Opens the keyboard with the dialog so the name field can be typed into at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
    }

    /**
     * Hides both the list and the empty view so only the progress shows. Alpha is set back to 1
     * because stopLoading fades this same view.
     */
    public static void startLoading() {
        recyclerView.setVisibility(View.GONE);
        lytEmpty.setVisibility(View.GONE);
        lytProgress.setVisibility(View.VISIBLE);
        lytProgress.setAlpha(1.0f);
    }

    /**
     * Two timed steps: the progress fades at 1000 ms, then at 1500 ms the list or the empty view
     * is shown, leaving a 500 ms gap. new Handler() binds to the calling thread's looper, so call
     * this on the UI thread.
     */
    public static void stopLoading() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimation.fadeOut(lytProgress);
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(recyclerView == null)
                    return;
                if(Contactos.count() == 0)
                    lytEmpty.setVisibility(View.VISIBLE);
                else
                    recyclerView.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    /**
     * Reads a sync reply. It may run off the UI thread, so view work is posted to mAct. The
     * finally block refreshes the list and stops loading on success, on a server error and on a
     * malformed reply, so the spinner never stays up. If mAct is no longer set, the view work is skipped.
     */
    public static void onSyncResult(JSONObject sJson /* Data */) {
        try {

            if(sJson.getBoolean("success")) {
                JSONArray  rArray = sJson.getJSONArray("contactos");

                Contactos.onRecvPack(rArray);
            } else {
                Notify.error(sJson.getString("msg"));
            }

        } catch (JSONException e) {
            Log.printStackTrace(e);
        } finally {
            // onDestroy sets mAct and adapter to null; a reply arriving after that has no
            // fragment to update, so the view work is skipped.
            final Activity act = mAct;
            if(act != null) act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter == null)
                        return;
                    adapter.notifyDataSetChanged();
                    stopLoading();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        mAct = null;
        recyclerView = null;
        adapter      = null;

        super.onDestroy();
    }
}
