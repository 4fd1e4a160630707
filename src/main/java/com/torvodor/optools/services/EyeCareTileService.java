/*
 * Quick Settings tile that toggles eye care through the shared DkuiApplication.themeManager. Only
 * refreshTile sets the tile's look. It is fed the stored dkui_eyecare_enable setting when the tile
 * starts listening, or the tile's previous state after a click.
 */
package com.torvodor.optools.services;

import android.graphics.drawable.Icon;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.torvodor.optools.DkuiApplication;
import com.torvodor.optools.R;

import app.tools.core.ui.eyecare.EyeCareController;
import dkui.fod.animation.DkuiUtils;

public class EyeCareTileService extends TileService {

    /**
     * Passing true gives the eyecare icon and STATE_ACTIVE, and false gives the off icon and
     * STATE_INACTIVE. Nothing changes when no tile is bound.
     */
    public void refreshTile(boolean off) {
        Log.d("EyeCareTileService", "refresh ");
        if (getQsTile() != null) {
            Icon icon = Icon.createWithResource(
                    getApplicationContext(), off ? R.drawable.ic_eyecare_black_24dp :
                            R.drawable.ic_eyecare_off_black_24dp);
            getQsTile().setIcon(icon);
            getQsTile().setState(off ? Tile.STATE_ACTIVE : Tile.STATE_INACTIVE);
            getQsTile().updateTile();
        } else {
            Log.d("EyeCareTileService", "refresh getQsTile == null");
        }

    }

    @Override
    public void onClick() {
        if (getQsTile() != null) {
            // The flag is true when the tile was inactive, so the tile flips to the opposite of
            // its prior look. The setting itself is toggled from EyeCareController's current
            // value.
            boolean off = getQsTile().getState() == Tile.STATE_INACTIVE;
            DkuiApplication.themeManager.setEnabled(!EyeCareController.isEnabled(DkuiApplication.themeManager.context));
            refreshTile(off);
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        Log.d("EyeCareTileService", "EyeCareTileService onStartListening");
        boolean on = DkuiUtils.isSettingEnabled(EyeCareTileService.this, "dkui_eyecare_enable", 0);
        refreshTile(on);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        // Reuses the listening path so that a newly added tile shows the stored setting at once.
        onStartListening();
    }

}
