/*
 * Copies every key of an Android Bundle into a HashMap, reading each value with getString, so
 * non-string values are stored as null; a null bundle leaves the map empty.
 */
package app.settings;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable copy of a bundle's values, read as strings.
 */

public class SerializableBundle implements Serializable{

    public final HashMap values;

    public SerializableBundle(Bundle bundle){
        values = new HashMap();
        if(bundle!=null){
            for (String key:bundle.keySet()){
                values.put(key,bundle.getString(key));
            }
        }
    }
}
