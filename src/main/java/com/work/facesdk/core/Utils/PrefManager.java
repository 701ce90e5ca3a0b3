/*
 * Stores a few string values in one private SharedPreferences file behind a lazily created,
 * process-wide singleton. init must run with an Activity before any getter or setter, because sp
 * starts out null. Every setter writes synchronously with commit, and the getters return an empty
 * string for a key never written.
 */
package com.work.facesdk.core.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {

    private static final String FILENAME = "_filename_social_";//文件名
    private static volatile PrefManager instance = null;
    private SharedPreferences sp = null;
    public static final String KEY_CONFIG_DATA = "config_data";
    public static final String KEY_LIST_DATA = "list_data";
    public static final String KEY_FACE = "face";
    public static final String ONE_KEY_FACE = "one_face";

    /**
     * Double-checked locking. The volatile field makes the second null check see a fully built
     * instance, so only one is created.
     */
    public static PrefManager instance() {
        if (instance == null) {
            synchronized (PrefManager.class) {
                if (instance == null) {
                    instance = new PrefManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity mContext) {
        // A later call to init replaces sp but opens the same file, so stored values carry over.
        sp = mContext.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }

    public String getCofigData() {
        return sp.getString(KEY_CONFIG_DATA, "");
    }

    public void setCofigData(String data) {
        sp.edit().putString(KEY_CONFIG_DATA, data).commit();
    }

    public String getListData() {
        return sp.getString(KEY_LIST_DATA, "");
    }

    public void setListData(String data) {
        sp.edit().putString(KEY_LIST_DATA, data).commit();
    }


    public String getckFace() {
        return sp.getString(KEY_FACE, "");
    }

    public void setckFace(String face) {
        sp.edit().putString(KEY_FACE, face).commit();
    }

    /**
     * Wipes every key in the file, config and list data included, not just the face flags.
     */
    public void clear() {
        sp.edit().clear().commit();
    }

    public void remove(String KEY){
        sp.edit().remove(KEY).commit();
    }

    /**
     * Only ever stores "true". getOneFace returns an empty string until then, and clear or remove
     * with ONE_KEY_FACE undoes it.
     */
    public void setOneFace(){
        sp.edit().putString(ONE_KEY_FACE, "true").commit();
    }

    public String getOneFace(){
        return sp.getString(ONE_KEY_FACE, "");
    }


}
