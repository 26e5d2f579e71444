/*
 * Picks the fragment to host from an int extra, and ends the activity when a logout is reported
 * through LogoutCallBack. It starts no request itself. It forwards permission results to every
 * hosted fragment.
 */
package com.solrorel.live.yese.mine;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.solrorel.live.yese.common.BackTitleActivity;
import com.solrorel.live.yese.dataManager.DataManager;
import com.solrorel.live.yese.mine.listener.LogoutCallBack;

/**
 * Hosts one of the five mine screens, chosen by the "showFragmentIndex" extra that
 * ActivitySwitcher.entryMineActivity sets: 0 profile, 1 badges, 2 system messages, 3 help centre,
 * 4 settings. Logging out from the settings screen closes it.
 */
public class MineActivity extends BackTitleActivity implements LogoutCallBack {

    public static final String EXTRA_SHOW_FRAGMENT_INDEX = "showFragmentIndex";

    @Override
    protected boolean initDataWithHttp(DataManager.IHttpConnectResCallback callback) {
        // Always false: this activity starts no request and never uses the callback.
        return false;
    }

    @Override
    protected Fragment getDataFragment() {
        // A missing extra and any index outside 1 to 4 both show the profile screen.
        switch (getIntent().getIntExtra(EXTRA_SHOW_FRAGMENT_INDEX, 0)) {
            case 1:
                return MineBadgeFragment.newInstance();
            case 2:
                return SysInfosFragment.newInstance();
            case 3:
                return HelpCenterFragment.newInstance();
            case 4:
                return SettingsFragment.newInstance();
            default:
                return MineInfosFragment.newInstance();
        }
    }

    /**
     * The screens ask for permissions through this activity, so the answer is handed on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries, so they are skipped.
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void logoutCallback() {
        // Finishing is all the activity does on logout. Clearing the user is left to whoever calls
        // this.
        finish();
    }
}
