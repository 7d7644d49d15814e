/*
 * Shows a list of editable key maps beside the key map editor for the selected entry, as a main
 * fragment inside a leanback browse screen. After the view is created, the list adapter reports
 * selections back here, and each new selection swaps a fresh editor fragment into the dock. The
 * focus-managing container sends directional focus searches here, and listFocused records which
 * side holds focus, so moving left or right across the boundary locks or unlocks the adapter's
 * selection.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import androidx.fragment.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import app.ui.KeyMapAdapter;
import com.zalbevo.starfish.ui.fragment.FragmentKeyMapEditor;
import com.zalbevo.starfish.ui.tv.widget.FocusManageLayout;

/**
 * List of editor and the editor content
 */
public class FragmentPadEditorWrapper extends Fragment
        implements BrowseSupportFragment.MainFragmentAdapterProvider, KeyMapAdapter.PlatformSelectionListener, FocusManageLayout.FocusSearchListener {
    @BindView(R.id.rv_emu_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.container_list)
    FocusManageLayout mFocusManageLayout;
    @BindView(R.id.pad_editor_docker)
    View mFrgEditor;
    private KeyMapAdapter adapter;
    private boolean listFocused = true;
    private String editorId;

    /**
     * From the list, right moves focus to the editor dock and locks the list selection, left locks
     * it and returns null, and other directions keep the focused view. From the editor, left
     * unlocks the list and returns its selected row, right keeps the current view, and other
     * directions return null.
     */
    @Override
    public View onFocusSearch(View focused, int direction) {
        View result = focused;
        if (listFocused) {
            switch (direction) {
                case View.FOCUS_RIGHT:
                    listFocused = !listFocused;
                    adapter.setSelectionLocked(true);
                    result = mFrgEditor;
                    break;
                case View.FOCUS_LEFT:
                    adapter.setSelectionLocked(true);
                    result = null;
                    break;
                default:
                    break;
            }
        } else {
            switch (direction) {
                case View.FOCUS_LEFT:
                    adapter.setSelectionLocked(false);
                    listFocused = !listFocused;
                    result = adapter.getSelectedView();
                    break;
                case View.FOCUS_RIGHT:
                    break;
                default:
                    result = null;
                    break;
            }
        }
        return result;
    }

    /**
     * Repeat selections of the current id are ignored, so the editor is only rebuilt when the id
     * changes. The commit allows state loss, so a selection that arrives after state is saved does
     * not throw.
     */
    @Override
    public void onPlatformSelected(String editorId) {
        if (this.editorId == null || !editorId.equals(this.editorId)) {
            this.editorId = editorId;
            Fragment fragment = FragmentKeyMapEditor.newInstance(editorId);
            getChildFragmentManager().beginTransaction().replace(R.id.pad_editor_docker, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * When focus enters from outside, the list is unlocked and its selected row takes focus.
     * Returning true reports the request as handled even when there is no row view.
     */
    @Override
    public boolean onRequestFocus(int direction, Rect previouslyFocusedRect) {
        adapter.setSelectionLocked(false);
        View view = adapter.getSelectedView();
        if (view != null) {
            view.requestFocus();
        }
        return true;
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return new BrowseSupportFragment.MainFragmentAdapter<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_pad_editor_wrapper, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        adapter = new KeyMapAdapter(getActivity(), this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.setAdapter(adapter);
        mFocusManageLayout.setFocusSearchListener(this);
    }
}
