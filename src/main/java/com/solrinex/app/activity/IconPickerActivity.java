/*
 * Shows a grid of app icon choices and closes after any tap. getData builds the list: the current
 * custom component's icon comes first when Changer reports one, followed by every entry of the
 * image_ids resource array. The adapter renders these items, and the click listener shows a
 * success notice and finishes the activity.
 */
package com.solrinex.app.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrinex.app.R;
import com.solrinex.app.adapter.iconpicker.GridViewAdapter;
import com.solrinex.app.helper.App;
import com.solrinex.app.helper.Co;
import com.solrinex.app.helper.Notify;
import com.solrinex.app.helper.changer.Changer;
import com.solrinex.app.model.iconpicker.ImageItem;
import com.solrinex.app.util.ImageUtils;

import java.util.ArrayList;

public class IconPickerActivity extends AppCompatActivity
{
    public GridView gridView;
    public GridViewAdapter gridAdapter;

    /**
     * Launched from whatever activity App currently holds, so App.activity() must be set before
     * this is called.
     */
    public static void open()
    {
        Intent intent = new Intent(App.activity(), IconPickerActivity.class);
        App.activity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picker);
        App.setCurrentPage("icon_picker");

        gridView = (GridView) findViewById(R.id.gridView);
        gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, getData());
        gridView.setAdapter(gridAdapter);

        // Setup listeners
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Every position gives the same notice and close; the chosen item is not read
                // here.
                Notify.success(Co.get(R.string.app_icon_changed_title), Co.get(R.string.app_icon_changed_text));
                IconPickerActivity.this.finish();
            }
        });
    }

    /**
     * Builds the icon list for the gridview
     */
    public final ArrayList getData()
    {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();

        if (Changer.isCustom())
        {
            // The drawable is looked up by name, so a component value "x" needs a drawable named
            // "ic_x".
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ImageUtils.getDrawableId("ic_" + Changer.getComponent()));
            // The custom entry is added ahead of the array entries, and it can appear twice if the
            // array lists the same icon.
            imageItems.add(new ImageItem(bitmap, Changer.getComponent()));
        }

        TypedArray imgs = getResources().obtainTypedArray(R.array.image_ids);
        for (int i = 0; i < imgs.length(); i++)
        {
            // An array entry that is not a resource reference yields -1 as its id.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgs.getResourceId(i, -1));
            // The label is the array entry's string form, not a value computed from the bitmap.
            imageItems.add(new ImageItem(bitmap, imgs.getString(i)));
        }
        return imageItems;
    }

}
