/*
 * Copies the R.array.avatar_bg typed array into a list of drawable resource ids, keeping its
 * order. An entry that is not a resource reference is added as -1.
 */
package com.solrinex.app.helper;

import android.content.Context;
import android.content.res.TypedArray;

import com.solrinex.app.R;

import java.util.ArrayList;
import java.util.List;

abstract public class DataGenerator
{
    public static List getImagesBG( Context ctx )
    {
        List<Integer> items = new ArrayList<>();
        TypedArray drw_arr = ctx.getResources().obtainTypedArray(R.array.avatar_bg);
        for (int i = 0; i < drw_arr.length(); i++)
        {
            int id = drw_arr.getResourceId(i, -1);
            items.add(id);
        }
        return items;
    }
}
