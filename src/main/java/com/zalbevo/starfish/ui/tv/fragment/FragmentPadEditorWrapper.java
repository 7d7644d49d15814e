package com.zalbevo.starfish.ui.tv.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v17.leanback.app.f;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.ui.tv.adapter.EditorListAdapter;
import com.zalbevo.starfish.ui.tv.widget.FocusManageLayout;

/**
 * List of editor and the editor content
 */
public class FragmentPadEditorWrapper extends Fragment
        implements f.i, EditorListAdapter.EditorSelectListener, FocusManageLayout.FocusSearchListener {
    @BindView(R.id.rv_emu_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.container_list)
    FocusManageLayout mFocusManageLayout;
    @BindView(R.id.pad_editor_docker)
    View mFrgEditor;
    private EditorListAdapter adapter;
    private boolean listFocused = true;
    private String editorId;

    @Override
    public View onFocusSearch(View focused, int direction) {
        View result = focused;
        if (listFocused) {
            switch (direction) {
                case View.FOCUS_RIGHT:
                    listFocused = !listFocused;
                    adapter.setKeepSelection(true);
                    result = mFrgEditor;
                    break;
                case View.FOCUS_LEFT:
                    adapter.setKeepSelection(true);
                    result = null;
                    break;
                default:
                    break;
            }
        } else {
            switch (direction) {
                case View.FOCUS_LEFT:
                    adapter.setKeepSelection(false);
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

    @Override
    public void onEditorSelected(String editorId) {
        if (this.editorId == null || !editorId.equals(this.editorId)) {
            this.editorId = editorId;
            Fragment fragment = FragmentPadEditor.newInstance(editorId);
            getFragmentManager().beginTransaction().replace(R.id.pad_editor_docker, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onRequestFocus(int direction, Rect previouslyFocusedRect) {
        adapter.setKeepSelection(false);
        View view = adapter.getSelectedView();
        if (view != null) {
            view.requestFocus();
        }
        return true;
    }

    @Override
    public f.h b() {
        return new f.h<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_fragment_pad_editor_wrapper, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.a(this, view);
        adapter = new EditorListAdapter(getActivity(), this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.setAdapter(adapter);
        mFocusManageLayout.setFocusSearchListener(this);
    }
}
