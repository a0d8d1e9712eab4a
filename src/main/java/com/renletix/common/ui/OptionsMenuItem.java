/*
 * Holds one options-menu entry: a numeric id, a display name, an optional icon and a group. The
 * icon is looked up in ResourceCache by its path. If it is not cached, it is downloaded from the
 * session's resource URI using half the session connection timeout, and a successful download is
 * cached. Names starting with the exit prefix lose that prefix and are placed in EXIT_GROUP.
 */
package com.renletix.common.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.renletix.common.cache.ResourceCache;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Session;
import com.renletix.common.util.Util;

public class OptionsMenuItem {

    private String _name;
    private int _id;
    private BitmapDrawable _icon;
    private boolean isExitOption;
    private int group;
    private final String EXIT_COMMAND_PREFIX = "cmd_exit_";
    public static final int REGULAR_GROUP = 0;
    public static final int EXIT_GROUP = 1;
    public static final int MORE_GROUP = 2;
    public static final int XML_GROUP = 3;


    @SuppressWarnings("deprecation")
    public OptionsMenuItem(String name, String id, String imgPath,
                           ControlState metadata) {
        // Integer.parseInt throws NumberFormatException if the id is not a decimal integer.
        _id = Integer.parseInt(id);
        // get icon
        if (!Util.isNullOrEmpty(imgPath)
                && !imgPath.equalsIgnoreCase("nan")) {
            Bitmap image = null;
            image = ResourceCache.get(imgPath);
            if (image == null) {
                StringBuilder path = new StringBuilder();
                // The prefix and suffix are added only when missing. "logo" becomes
                // "Images.logo.wgx", while "Images.logo.wgx" is left unchanged.
                if (imgPath.indexOf("Images.") < 0) {
                    path.append("Images.");
                }
                path.append(imgPath);
                if (imgPath.indexOf(".wgx") < 0) {
                    path.append(".wgx");
                }
                image = Util.downloadImage(Session.getInstance().getResourceUri(path.toString()), (Session._connTimeout) / 2, metadata);
                if (image != null) {
                    // The cache key is the path as given, not the expanded one. A failed download
                    // is replaced by a 1x1 blank bitmap that is not cached, so a later item with
                    // the same path tries the download again.
                    ResourceCache.put(imgPath, image);
                } else
                    image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }     
            // A density of 240 makes the drawable scale relative to that density when drawn.
            image.setDensity(240);
            _icon = new BitmapDrawable(image);
        }
        // For example, "cmd_exit_Logout" becomes the name "Logout" with isExit true and group
        // EXIT_GROUP.
        if (name.startsWith(EXIT_COMMAND_PREFIX)) {
            isExitOption = true;
            _name = name.substring(EXIT_COMMAND_PREFIX.length());
            group = EXIT_GROUP;
        } else {
            isExitOption = false;
            _name = name;
            group = REGULAR_GROUP;
        }
    }

    public String getName() {
        return _name;
    }

    public int getId() {
        return _id;
    }

    public BitmapDrawable getIcon() {
        return _icon;
    }
    public boolean isExit() {
        return isExitOption;
    }
    public int getGroup() {
        return group;
    }
}
