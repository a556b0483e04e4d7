/*
 * Shows a three-column grid of images inside a dialog and records the one the user taps.
 * `createInstance` sets `type` and `dialog` directly on the new instance, and `onCreateView` reads
 * both, so they must be set before the view is created. Only the type "bg" loads images from
 * `DataGenerator.getImagesBG`; any other type leaves the grid empty. Tapping a cell closes the
 * dialog, then stores a name derived from the item either as the seller's background or as the
 * avatar.
 */
package com.solrinex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinex.app.R;
import com.solrinex.app.adapter.avatar.AvatarGridAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.DataGenerator;
import com.solrinex.app.model.Vendedor;
import com.solrinex.app.util.Tools;
import com.solrinex.app.util.Utils;
import com.solrinex.app.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class AvatarCustomFragment extends Fragment {

    /**
     * Compared with "bg" by `equals`; it defaults to an empty string, which selects the avatar
     * branch on click.
     */
    public String type = "";
    public DialogFragment dialog;


    public AvatarGridAdapter mAdapter;
    public RecyclerView recyclerView;
    public List items;

    public static AvatarCustomFragment createInstance(String type, DialogFragment dialog) {
        AvatarCustomFragment fragment = new AvatarCustomFragment();
        fragment.type = type;
        fragment.dialog = dialog;
        return fragment;
    }


    public AvatarCustomFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.avatar_grid, container, false);

        recyclerView =  view.findViewById(R.id.recyclerView);
        // Three columns here must match the column count given to `SpacingItemDecoration` on the
        // next line, so spacing is computed per column correctly.
        recyclerView.setLayoutManager(new GridLayoutManager(App.activity(), 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(3, Tools.dpToPx(getActivity(), 2), true));
        recyclerView.setHasFixedSize(true);

        //set data and list adapter
        items = new ArrayList<>();

        // For any type other than "bg" the list stays empty, so the adapter shows no cells and the
        // click listener can never fire.
        if (type.equals("bg")) {
            items = DataGenerator.getImagesBG(App.activity());
        }

        mAdapter = new AvatarGridAdapter(App.activity(), items);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new AvatarGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Integer obj, int position) {
                // The dialog is dismissed before the choice is stored, so the grid closes even if
                // storing the value fails.
                dialog.dismiss();

                if(type.equals("bg")) {
                    // Each item is an Integer string resource id: the string is resolved, turned
                    // into a name by `Utils.getIconName`, and saved with `Vendedor.setBG`.
                    Vendedor.setBG(Utils.getIconName(getResources().getString((Integer) items.get(position))));
                } else {
                    Vendedor.setAvatar(Utils.getIconName(getResources().getString((Integer) items.get(position))));
                }
            }
        });

        return view;
    }

}
