/*
 * Shows a platform list beside a docked key map editor and steers D-pad focus between the two
 * panes. onViewCreated binds the views, attaches the KeyMapAdapter and registers this fragment as
 * the container's focus listener, so focus searches inside the container consult onFocusSearch
 * first. listFocused records which pane holds focus: moving right locks the list selection and
 * jumps to the editor, and moving left unlocks it and returns to the selected row. Picking a
 * platform swaps a new editor fragment into the docker, unless that platform is already shown.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.fragment.FragmentKeyMapEditor;
import com.zalbevo.starfish.ui.tv.widget.FocusManageLayout;

import app.ui.KeyMapAdapter;

public class FragmentKeyMapEditorWrapper extends Fragment implements BrowseSupportFragment.MainFragmentAdapterProvider,
    KeyMapAdapter.PlatformSelectionListener, FocusManageLayout.FocusSearchListener {
    @BindView(R.id.container_list)
    FocusManageLayout mFocusManageLayout;
    @BindView(R.id.rv_emu_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.pad_editor_docker)
    View mFrgEditor;
    /**
     * True while the list pane holds focus; only right and left presses in onFocusSearch change
     * it.
     */
    private boolean listFocused = true;
    private KeyMapAdapter keyMapAdapter;
    private String currentKeyMap;

    // Moves focus between the emulator list and the key map editor
    @Override
    public View onFocusSearch(View focused, int direction) {
        if (listFocused) {
            switch (direction) {
                case View.FOCUS_LEFT:
                    keyMapAdapter.setSelectionLocked(true);
                    // Null makes FocusManageLayout fall back to its default focus search, so focus
                    // may leave on the left while the list selection stays locked.
                    return null;
                case View.FOCUS_RIGHT:
                    listFocused = false;
                    keyMapAdapter.setSelectionLocked(true);
                    return mFrgEditor;
                case View.FOCUS_UP:
                    return focused;
                case View.FOCUS_DOWN:
                    return focused;
            }
        } else {
            switch (direction) {
                case View.FOCUS_LEFT:
                    keyMapAdapter.setSelectionLocked(false);
                    listFocused = true;
                    // Focus returns to the row the adapter reports as selected; if that is null,
                    // the layout's default search runs instead.
                    return keyMapAdapter.getSelectedView();
                case View.FOCUS_RIGHT:
                    return focused;
                case View.FOCUS_UP:
                    return null;
                case View.FOCUS_DOWN:
                    return null;
                default:
                    return null;
            }
        }
        // Reached only for directions other than the four arrows while the list has focus; focus
        // stays where it is.
        return focused;
    }

    @Override
    public boolean onRequestFocus(int direction, Rect previouslyFocusedRect) {
        keyMapAdapter.setSelectionLocked(false);
        View focusedView = keyMapAdapter.getSelectedView();
        if (null != focusedView) {
            focusedView.requestFocus();
        }
        return true;
    }

    @Override
    public void onPlatformSelected(String emuType) {
        // Reselecting the platform already shown does nothing, so the editor is not rebuilt.
        if (null != currentKeyMap && emuType.equals(currentKeyMap)) {
            return;
        }
        currentKeyMap = emuType;
        getChildFragmentManager()
            .beginTransaction()
            .replace(R.id.pad_editor_docker, FragmentKeyMapEditor.newInstance(emuType))
            .commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_pad_editor_wrapper, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        keyMapAdapter = new KeyMapAdapter(getActivity(), this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.setAdapter(keyMapAdapter);
        mFocusManageLayout.setFocusSearchListener(this);
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return new BrowseSupportFragment.MainFragmentAdapter(this);
    }
}
