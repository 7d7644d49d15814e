/*
 * Drives the common quick-settings grid: MenuAdapter fills the GridView and reports the chosen
 * item id to onItemSelected. Some items end the host activity with a result code for its caller
 * (capture 4, reset 2, super button 6, exit button 1), while the sound and vibrate items change
 * AppPrefs in place and the grid is refreshed. Capture first needs write access to external
 * storage, which may go through a permission request answered in onRequestPermissionsResult.
 */
package com.zalbevo.starfish.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.adapter.MenuAdapter;

import app.common.AppPrefs;

import java.util.Arrays;
import java.util.List;

public class FragmentQuickSettingCommon extends Fragment implements MenuAdapter.MenuListener {

    @BindView(R.id.gv_actions)
    GridView mGvActions;

    private MenuAdapter menuAdapter;

    private List vibrateModes;

    public static FragmentQuickSettingCommon newInstance() {
        return new FragmentQuickSettingCommon();
    }

    /**
     * Sets result 4 and closes the host activity; reached from capture once storage permission is
     * granted, either at once or after the request.
     */
    private void finishWithResult() {
        getActivity().setResult(4);
        getActivity().finish();
    }

    @Override
    public void onItemSelected(int resId) {
        switch(resId) {
            case R.id.action_capture: {
                // Without the storage permission the request goes out with code 0, the code
                // onRequestPermissionsResult checks before finishing.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    finishWithResult();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0 );
                }
                break;
            }
            case R.id.action_reset: {
                getActivity().setResult(2);
                getActivity().finish();
                break;
            }
            case R.id.action_sound: {
                // Flips the stored sound flag each time the item is picked.
                AppPrefs.setSoundEnabled(getContext(), !AppPrefs.isSoundEnabled(getContext()));
                break;
            }
            case R.id.action_stick_mode: {
                Toast.makeText(getContext(), "抱歉，浮动按键暂时不可用，后续版本很快会支持",  Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.action_super_button: {
                getActivity().setResult(6);
                getActivity().finish();
                break;
            }
            case R.id.action_vibrate: {
                // The mode list is read from resources once and kept for later taps.
                if (vibrateModes == null) {
                    vibrateModes = Arrays.asList(getResources().getStringArray(R.array.vibrateModeValues));
                }
                String oldMode = AppPrefs.getVibrate(getContext());
                // Moves to the next mode and wraps: with three modes, index 2 gives 3, which wraps
                // to 0. A stored mode missing from the list gives -1, so the first mode is chosen.
                int cur = vibrateModes.indexOf(oldMode);
                int next = cur + 1;
                if (next >= vibrateModes.size()) next = 0;
                String newMode = (String) vibrateModes.get(next);
                AppPrefs.setVibrate(getContext(), newMode);
                break;
            }
        }
        // Refreshes the grid after every selection, including ones that finish the activity, so it
        // shows the new sound and vibrate settings.
        menuAdapter.notifyDataSetChanged();
    }

    @OnClick
    void onClick(View v) {
        getActivity().setResult(1);
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_setting_common, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finishWithResult();
                }
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // prepare view components
        menuAdapter = new MenuAdapter(getContext(), this);
        mGvActions.setAdapter(menuAdapter);
    }
}
