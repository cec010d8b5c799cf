/*
 * Adapts a list of string maps, one per video, to rows of the given layout, reading the keys
 * picture, name, length and checked, and handing the whole map to PlayScreen on a tap. Pages are
 * appended with addPage. updateList rewrites the checked key of every held map in place against a
 * saved list and then redraws.
 */
package com.dorlavo.bestofdubsmash;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * Shows video rows (thumbnail, poster name, length, favourite mark). Tapping a row plays it in
 * PlayScreen.
 */
public class ListAdapter extends ArrayAdapter<HashMap<String,String>> {

    private int layout;

    public ListAdapter(Context context, List<HashMap<String,String>> list, int layout) {
        super(context, layout, list);
        this.layout = layout;
    }

    public int getListSize() {
        return getCount();
    }

    public void addPage(List<HashMap<String,String>> page) {
        addAll(page);
    }

    // A row is checked when a saved favourite has its id, as LoadList marks it.
    public void updateList(List<HashMap<String,String>> saved) {
        // Each row is reset to "false" before the search, so a favourite removed from saved loses
        // its mark. With n rows and m favourites this makes n×m comparisons, and an id saved twice
        // simply sets "true" again.
        for (int i = 0; i < getCount(); i++) {
            HashMap<String,String> row = getItem(i);
            row.put("checked", "false");
            for (HashMap<String,String> favorite : saved) {
                if (favorite.get("id").equals(row.get("id"))) {
                    row.put("checked", "true");
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are recycled, so every field below, including the checkbox and the click listener,
        // is set again rather than left over from an earlier row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final HashMap<String,String> row = getItem(position);
        // Picasso loads in the background and replaces any earlier request for the same ImageView,
        // so a recycled row does not end up with an old thumbnail.
        Picasso.with(getContext()).load(row.get("picture")).into((ImageView) convertView.findViewById(R.id.thumbnail));
        ((TextView) convertView.findViewById(R.id.name)).setText(row.get("name"));
        ((TextView) convertView.findViewById(R.id.length)).setText(row.get("length"));
        ((CheckBox) convertView.findViewById(R.id.checked)).setChecked(Boolean.parseBoolean(row.get("checked")));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getContext(), PlayScreen.class);
                // HashMap is Serializable, so the row's whole map, with its id, source and checked
                // values, travels as the one "hashmap" extra.
                in.putExtra("hashmap", row);
                getContext().startActivity(in);
            }
        });
        return convertView;
    }
}
