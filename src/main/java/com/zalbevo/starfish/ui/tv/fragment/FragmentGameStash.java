/*
 * Lists the save stashes of one game on a TV screen and lets the user pick one or delete one.
 * newInstance puts the game id into the fragment's arguments, and onViewCreated hands those
 * arguments to a CursorLoader that queries the stash table for that id. The loader's rows fill a
 * StashCardAdapter whose click and menu callbacks come back to this fragment. Picking a stash
 * returns its id to the hosting activity. The menu path remembers the stash in stashId, opens
 * ActionsActivity, and deletes that stash when the result is 1. An empty query result pops this
 * fragment off the back stack.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.ImmutableSet;
import com.zalbevo.starfish.R;
import com.zalbevo.starfish.provide.ContentContract;
import com.zalbevo.starfish.ui.tv.ActionsActivity;
import com.zalbevo.starfish.util.GameHelper;

import app.common.StarfishUtils;

import decoration.GridSpacingDecoration;

import rx.functions.Action1;

import app.ui.StashCardAdapter;

public class FragmentGameStash extends Fragment implements StashCardAdapter.StashActionListener {
  private StashCardAdapter stashAdapter;

  /**
   * Stash whose menu was opened last. onActivityResult reads it once ActionsActivity returns, and
   * it is saved across recreation.
   */
  private long stashId;

  /**
   * Labels shown by ActionsActivity; each label pairs with the value at the same index in
   * actionValues.
   */
  private static final String[] actionDescs = new String[] {
      "删除存档",
      "取消",
  };

  /**
   * Values returned as the ActionsActivity result; onActivityResult acts only on 1 and passes
   * anything else to super.
   */
  private static final int[] actionValues = new int[] {
      1,
      2,
  };

  @BindView(R.id.rv_list)
  RecyclerView mList;

  public static FragmentGameStash newInstance(int gameId) {
    FragmentGameStash fragment = new FragmentGameStash();
    Bundle args = new Bundle();
    args.putInt("game_id", gameId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onStashClicked(long id) {
    Intent intent = new Intent();
    intent.putExtra("stash_id", id);
    // The caller receives result code 5 with the stash_id extra for a chosen stash, and the
    // activity closes immediately.
    getActivity().setResult(5, intent);
    getActivity().finish();
  }

  @Override
  public void onStashMenuRequested(long id) {
    stashId = id;
    Intent intent = new Intent(getActivity(), ActionsActivity.class);
    intent.putExtra("action_descs", actionDescs);
    intent.putExtra("action_values", actionValues);
    intent.putExtra("selected", 2);
    startActivityForResult(intent, 123);
  }

  @Override
  public void onActivityResult(int requestCode, int result, Intent data) {
    switch (result) {
      case 1:
        // Deletes only the single stash remembered in stashId. The isAdded check keeps the failure
        // Toast from calling getActivity after the fragment has been detached.
        GameHelper.deleteStashesAsync(getActivity(), ImmutableSet.of(stashId))
            .subscribe(new Action1<Boolean>() {
              @Override
              public void call(Boolean result) {
                if (!result && isAdded()) {
                  Toast.makeText(getActivity(),
                      "删除进度失败",
                      Toast.LENGTH_LONG
                  ).show();
                }
              }
            });
        break;
      default:
        super.onActivityResult(requestCode, result, data);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.tv_fragment_game_stash, null);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saved so that a delete result arriving after recreation still targets the stash whose menu
    // was opened.
    outState.putLong("stash_id", stashId);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      stashId = savedInstanceState.getLong("stash_id");
    }
    StashCardAdapter stashAdapter = new StashCardAdapter(
        getActivity().getApplicationContext(),
        this
    );
    this.stashAdapter = stashAdapter;
    mList.setAdapter(stashAdapter);
    mList.setLayoutManager(new LinearLayoutManager(getActivity()));
    mList.setClipChildren(false);
    mList.addItemDecoration(new GridSpacingDecoration(StarfishUtils.dpToPx(getActivity(), 8.0F)));
    // The arguments carry game_id from newInstance and onCreateLoader reads it back, so the
    // fragment must be created through newInstance.
    getLoaderManager().initLoader(0, getArguments(), new StashLoaderCallbacks());
  }

  private class StashLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Selects only the rows whose game_id equals the argument, for example game_id=7 for
      // newInstance(7); a null projection returns every column.
      return new CursorLoader(
          getActivity().getApplicationContext(),
          ContentContract.StashTable.uri,
          null,
          "game_id=?",
          new String[]{String.valueOf(args.getInt("game_id"))},
          null
      );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
      // No stashes remain, for example after the last one was deleted. The back-stack pop is
      // posted to the view so it runs after this loader callback returns, not inside it.
      if (cursor.getCount() == 0) {
        getView().post(new Runnable() {
          @Override
          public void run() {
            getFragmentManager().popBackStack();
          }
        });
      } else {
        stashAdapter.swapCursor(cursor);
      }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
      // Removes the adapter's cursor so the adapter stops using the cursor that the loader is
      // releasing.
      stashAdapter.swapCursor(null);
    }
  }
}
