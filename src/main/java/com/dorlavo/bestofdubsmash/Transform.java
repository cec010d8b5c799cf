/*
 * Each call reads or rewrites the whole favourites file with Jackson, and the constructor used
 * decides what toJSON writes.
 */
package com.dorlavo.bestofdubsmash;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The favourites store: the saved videos' maps, kept as JSON in the app's private storage.
 * toObject reads them; toJSON adds the given map, or saves the given list in their place.
 */
public class Transform {

    /**
     * One mapper is shared by all instances, which Jackson's ObjectMapper allows once it is
     * configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    private File file;
    private HashMap<String,String> map;
    private List<HashMap<String,String>> list;

    public Transform(Context context) {
        file = new File(context.getFilesDir(), "favorites.json");
    }

    public Transform(Context context, HashMap<String,String> map) {
        this(context);
        this.map = map;
    }

    public Transform(Context context, List<HashMap<String,String>> list) {
        this(context);
        this.list = list;
    }

    public List<HashMap<String,String>> toObject() {
        try {
            if (file.exists()) {
                return mapper.readValue(file, new TypeReference<List<HashMap<String,String>>>() {});
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file and one that fails to read both give an empty ArrayList, so callers get a
        // list they can add to.
        return new ArrayList<HashMap<String,String>>();
    }

    public void toJSON() {
        // With a map, the stored list is read and the map appended, so each call adds one entry
        // and the same id added twice is stored twice. Otherwise the given list replaces the file,
        // and an empty list clears every favourite.
        if (map != null) {
            list = toObject();
            list.add(map);
        }
        try {
            mapper.writeValue(file, list);
        } catch (IOException e) {
            // A failed write is only printed, and toJSON returns normally.
            e.printStackTrace();
        }
    }
}
