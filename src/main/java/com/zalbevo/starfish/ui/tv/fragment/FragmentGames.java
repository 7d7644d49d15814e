/*
 * Shows games as a vertical card grid inside a leanback BrowseSupportFragment, one header row at a
 * time. The browse host pushes its rows adapter in through GamesRowsAdapter. setSelectedPosition
 * takes the chosen ListRow, installs its presenter and item adapter on the grid, and makes this
 * fragment the listener of that row's GameCursorPresenter. GamesMainFragmentAdapter forwards the
 * host's expand, scrolling, transition and alignment calls to the grid found in browse_grid_dock.
 * Selecting a card blurs its image on a background HandlerThread and sets the result as the screen
 * background. Clicking a downloaded game launches it; clicking any other game starts a download
 * and launches it later, once its card shows a badge.
 */
package com.zalbevo.starfish.ui.tv.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager2;
import com.zalbevo.starfish.ui.tv.ActionsActivity;
import com.zalbevo.starfish.util.GameHelper;

import app.common.ImageHelper;
import app.common.StarfishUtils;

import games.GameRecord;

import presenter.GameCursorPresenter;

import card.GameCardView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FragmentGames extends VerticalGridSupportFragment
    implements
    BrowseSupportFragment.MainFragmentAdapterProvider,
    BrowseSupportFragment.MainFragmentRowsAdapterProvider,
    OnItemViewClickedListener,
    OnItemViewSelectedListener,
    GameCursorPresenter.Listener {
  /**
   * Game whose download was started by a click, or -1 for none. onItemSelected launches it when
   * the same card is selected again with a badge image, and clears it when another game is
   * selected.
   */
  private int pendingGameId;

  /**
   * Index of the row being shown. onKey opens the action menu only when this is 0.
   */
  private int selectedRow;
  /**
   * Game that the delete result from ActionsActivity acts on.
   */
  private int selectedGameId;
  private GameCardView selectedCard;

  // Background
  private Handler blurHandler;
  /**
   * Bitmap last queued for blurring. It is compared by identity, so selecting another card that
   * shares the same bitmap does not blur it again.
   */
  private Bitmap backgroundBitmap;
  /**
   * Created in onStart and quit in onStop; blurHandler processes its messages on this thread's
   * looper.
   */
  private HandlerThread blurThread;

  private ObjectAdapter rowsAdapter;

  private static final String[] actionDescs = new String[] {
      "删除游戏",
      "取消",
  };

  private static final int[] actionValues = new int[] {
      1,
      2,
  };

  /**
   * Launches by id whether or not the game row can be queried; when a cursor is returned, it is
   * closed before the launch.
   */
  private void launchGame(int gameId, ImageView sharedView) {
    Cursor cursor = GameHelper.queryGame(getActivity(), gameId);
    if (cursor == null) {
      GameHelper.launchGameById(getActivity(), gameId, sharedView);
      return;
    }
    StarfishUtils.getStringColumn(cursor, "emulator");
    cursor.close();
    GameHelper.launchGameById(getActivity(), gameId, sharedView);
  }

  /**
   * Returns the grid only when browse_grid_dock holds exactly one child, and that child must be a
   * VerticalGridView or the cast fails. Before the view exists, or with any other child count, it
   * returns null and every helper below does nothing.
   */
  private VerticalGridView getVerticalGridView() {
    View view = getView();
    if (view == null) {
      return null;
    }
    ViewGroup gridDock = (ViewGroup) view.findViewById(R.id.browse_grid_dock);
    if (1 != gridDock.getChildCount()) {
      return null;
    }
    return (VerticalGridView) gridDock.getChildAt(0);
  }

  private boolean isScrolling() {
    RecyclerView gridView = getVerticalGridView();
    if (gridView == null) {
      return false;
    }
    // Both dragging and settling count as scrolling.
    return gridView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE;
  }

  /**
   * Reverses onTransitionPrepare and onTransitionStart: layout is unfrozen, and child animation,
   * pruning, focus search and scrolling are turned back on.
   */
  private void onTransitionEnd() {
    VerticalGridView gridView = getVerticalGridView();
    if (gridView == null) {
      return;
    }
    gridView.setLayoutFrozen(false);
    gridView.setAnimateChildLayout(true);
    gridView.setPruneChild(true);
    gridView.setFocusSearchDisabled(false);
    gridView.setScrollEnabled(true);
  }

  /**
   * Returns false when there is no grid yet; otherwise it turns off child animation and scrolling
   * before the transition.
   */
  private boolean onTransitionPrepare() {
    BaseGridView gridView = getVerticalGridView();
    if (gridView == null) {
      return false;
    }
    gridView.setAnimateChildLayout(false);
    gridView.setScrollEnabled(false);
    return true;
  }

  /**
   * Freezes layout, keeps off-screen children from being pruned, and blocks focus search while the
   * transition runs.
   */
  private void onTransitionStart() {
    VerticalGridView gridView = getVerticalGridView();
    if (gridView == null) {
      return;
    }
    gridView.setPruneChild(false);
    gridView.setLayoutFrozen(true);
    gridView.setFocusSearchDisabled(true);

  }

  /**
   * Pins the selected item's top edge, padding included, at a fixed pixel offset from the window
   * top. Percentages are off and edges get no special handling, so an offset of 120 keeps the
   * selected item 120 px down.
   */
  private void setAlignment(int windowAlignOffsetFromTop) {
    BaseGridView gridView = getVerticalGridView();
    if (gridView == null) {
      return;
    }
    if (gridView != null) {
      gridView.setItemAlignmentOffset(0);
      gridView.setItemAlignmentOffsetPercent(BaseGridView.ITEM_ALIGN_OFFSET_PERCENT_DISABLED);
      gridView.setItemAlignmentOffsetWithPadding(true);
      gridView.setWindowAlignmentOffset(windowAlignOffsetFromTop);
      gridView.setWindowAlignmentOffsetPercent(BaseGridView.WINDOW_ALIGN_OFFSET_PERCENT_DISABLED);
      gridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_NO_EDGE);
    }
  }

  private void setEntranceTransitionState(boolean state) {
    VerticalGridView gridView = getVerticalGridView();
    if (gridView == null) {
      return;
    }

    // Each attached child is unwrapped from its ItemBridgeAdapter holder to the RowPresenter's row
    // view holder; every child's presenter must be a RowPresenter or the cast fails.
    final int count = gridView.getChildCount();
    for (int i = 0; i < count; i++) {
      BaseGridView baseGridView = gridView;
      ItemBridgeAdapter.ViewHolder ibvh = (ItemBridgeAdapter.ViewHolder)
          baseGridView.getChildViewHolder(baseGridView.getChildAt(i));
      RowPresenter presenter = (RowPresenter) ibvh.getPresenter();
      RowPresenter.ViewHolder viewHolder = presenter.getRowViewHolder(ibvh.getViewHolder());
      presenter.setEntranceTransitionState(viewHolder, state);
    }
  }

  private void setExpand(boolean expand) {
    VerticalGridView gridView = getVerticalGridView();
    if (gridView == null) {
      return;
    }

    // Marks each attached card view as activated when the browse host expands the main fragment,
    // and clears the mark when it collapses.
    final int count = gridView.getChildCount();
    for (int i = 0; i < count; i++) {
      BaseGridView baseGridView = gridView;
      ItemBridgeAdapter.ViewHolder ibvh = (ItemBridgeAdapter.ViewHolder)
          baseGridView.getChildViewHolder(baseGridView.getChildAt(i));
      Presenter.ViewHolder viewHolder = ibvh.getViewHolder();
      viewHolder.view.setActivated(expand);
    }
  }

  private void setSelectedPosition(int position, boolean smooth) {
    // Before the host has supplied a rows adapter, selection is ignored.
    if (rowsAdapter == null) {
      return;
    }
    ListRow row = (ListRow) rowsAdapter.get(position);
    VerticalGridPresenter presenter = (VerticalGridPresenter) rowsAdapter.getPresenter(row);

    // The row's presenter becomes the grid presenter, so each row can lay out its cards
    // differently.
    setGridPresenter(presenter);

    // Removes this fragment as listener from the presenter that the grid's current item adapter
    // gives for the row, so the previous row no longer reports back.
    ObjectAdapter objectAdapter = getAdapter();
    if (null != objectAdapter) {
      GameCursorPresenter gamesPresenter = (GameCursorPresenter) objectAdapter
          .getPresenter(row);
      gamesPresenter.setCallback(null);
    }

    // Recorded before the null check, so selectedRow follows the request even when the row has no
    // adapter.
    selectedRow = position;
    objectAdapter = row.getAdapter();
    if (objectAdapter == null) {
      return;
    }
    GameCursorPresenter gamesPresenter = (GameCursorPresenter) objectAdapter
        .getPresenter(row);
    gamesPresenter.setCallback(this);
    // super is called because this class's own setAdapter stores the rows adapter instead of a
    // grid item adapter.
    super.setAdapter(objectAdapter);
    setTitle(row.getHeaderItem().getName());
  }

  /**
   * Keeps at most one blur request pending. Any queued message is removed and the new bitmap is
   * sent with a 50 ms delay, so moving quickly across cards blurs only the card where focus rests
   * for 50 ms.
   */
  private void updateBackground() {
    if (selectedCard == null) {
      return;
    }

    // The card's main image must be a BitmapDrawable or this cast fails.
    BitmapDrawable drawable = (BitmapDrawable) selectedCard.getMainImage();
    if (drawable == null) {
      return;
    }

    Bitmap bitmap = drawable.getBitmap();
    if (bitmap == backgroundBitmap) {
      return;
    }

    backgroundBitmap = bitmap;

    blurHandler.removeMessages(0);
    Message message = blurHandler.obtainMessage(0, backgroundBitmap);
    blurHandler.sendMessageDelayed(message, 50);
  }

  @Override
  public void onItemClicked(Presenter.ViewHolder itemViewHolder,
                            Object item,
                            RowPresenter.ViewHolder rowViewHolder,
                            Row row) {

    GameRecord gameItem = (GameRecord) item;

    // A downloadState of 2 is the only value that launches directly. Any other value starts a
    // download and remembers the id so that onItemSelected can launch the game later.
    if (2 == gameItem.downloadState) {
      // Uses the selected card's image view as the shared view, which relies on selection having
      // set selectedCard before the click.
      launchGame(gameItem.id, selectedCard.getMainImageView());
    } else {
      pendingGameId = gameItem.id;
      DownloadManager2.getInstance(getActivity()).download(gameItem.id);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int result, Intent data) {
    switch (requestCode) {
      case 123:
        switch (result) {
          case 1:
            // Reached when ActionsActivity, opened from onKey with request 123, returns 1. It
            // resets the download state of selectedGameId and shows the Toast only if the reset
            // fails while the fragment is still attached.
            GameHelper.resetDownloadStateAsync(getActivity(), selectedGameId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                  @Override
                  public void call(Boolean result) {
                    if (!result && isAdded()) {
                      Toast.makeText(getActivity(),
                          "删除游戏失败",
                          Toast.LENGTH_LONG
                      ).show();
                    }
                  }
                });
        }
        break;
      default:
        super.onActivityResult(requestCode, result, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // -1 marks no pending launch; onItemSelected compares game ids against it.
    pendingGameId = -1;
  }

  @Override
  public void onStart() {
    super.onStart();
    // A new thread is created on each start because a HandlerThread that has quit cannot be
    // started again.
    blurThread = new HandlerThread("BLUR_BACKGROUND", Process.THREAD_PRIORITY_BACKGROUND);
    blurThread.start();
    blurHandler = new BlurHandler(blurThread.getLooper());
  }

  @Override
  public void onStop() {
    super.onStop();
    blurThread.quit();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This fragment acts as both the click listener and the selection listener for the grid items.
    setOnItemViewClickedListener(this);
    setOnItemViewSelectedListener(this);
  }

  @Override
  public boolean onKey(int position, View v, int keyCode, KeyEvent event) {
    // Thumb-stick presses become a click on the view on key down. Both the down and the up events
    // are consumed, so a press produces only that one click.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BUTTON_THUMBL:
      case KeyEvent.KEYCODE_BUTTON_THUMBR:
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          v.performClick();
        }
        return true;
      case KeyEvent.KEYCODE_0:
      case KeyEvent.KEYCODE_MENU:
        // 0 and MENU open the action menu only in row 0 on key down, but they are consumed in
        // every row.
        if (event.getAction() == KeyEvent.ACTION_DOWN && selectedRow == 0) {
          Intent intent = new Intent(getActivity(), ActionsActivity.class);
          intent.putExtra("action_descs", actionDescs);
          intent.putExtra("action_values", actionValues);
          intent.putExtra("selected", 2);
          startActivityForResult(intent, 123);
        }
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onItemSelected(Presenter.ViewHolder itemViewHolder,
                             Object item,
                             RowPresenter.ViewHolder rowViewHolder,
                             Row row) {
    // A null item leaves the previous selection state in place.
    if (item == null) {
      return;
    }

    GameRecord gameItem = (GameRecord) item;
    int gameId = gameItem.id;
    // Selecting another game cancels the pending launch, so a finished download launches only
    // while its card is the one selected.
    if (gameId != pendingGameId) {
      pendingGameId = -1;
    }

    selectedGameId = gameId;
    selectedCard = (GameCardView) itemViewHolder.view;

    // Launches when the pending game is selected again and its card has a badge image.
    // pendingGameId is cleared first, so the launch happens only once.
    if (pendingGameId == gameId && selectedCard.getBadgeImage() != null) {
      pendingGameId = -1;
      launchGame(selectedGameId, selectedCard.getMainImageView());
    }

    updateBackground();
  }

  @Override
  public void setAdapter(ObjectAdapter adapter) {
    this.rowsAdapter = adapter;
    if (adapter != null) {
      setSelectedPosition(0, true);
    }
  }

  @Override
  public void onBackgroundChanged() {
    updateBackground();
  }

  /**
   * Runs on blurThread. ImageHelper.blur is computed here because Observable.just takes an already
   * computed value, while subscribeOn the main thread moves the delivery to the main thread, where
   * BackgroundManager is updated.
   */
  private class BlurHandler extends Handler {
    public BlurHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          Observable.just(ImageHelper.blur((Bitmap) msg.obj))
              .subscribeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                  // Skips the update once the fragment is detached or once the BackgroundManager
                  // is no longer attached.
                  if (!isAdded()) {
                    return;
                  }
                  BackgroundManager bgManager = BackgroundManager.getInstance(getActivity());
                  if (!bgManager.isAttached()) {
                    return;
                  }
                  bgManager.setBitmap(bitmap);
                }
              });
          break;
        default:
          super.handleMessage(msg);
      }
    }
  }

  @Override
  public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
    // Each call creates a new adapter object that wraps this fragment.
    return new GamesMainFragmentAdapter(this);
  }

  @Override
  public BrowseSupportFragment.MainFragmentRowsAdapter getMainFragmentRowsAdapter() {
    return new GamesRowsAdapter(this);
  }

  /**
   * Forwards the browse host's main-fragment calls to this fragment's private grid helpers,
   * casting getFragment to FragmentGames each time.
   */
  private static class GamesMainFragmentAdapter extends BrowseSupportFragment.MainFragmentAdapter {
    public GamesMainFragmentAdapter(Fragment fragment) {
      super(fragment);
      // Lets the browse host scale this fragment's content while it switches between headers and
      // content.
      setScalingEnabled(true);
    }

    @Override
    public void setExpand(boolean expand) {
      super.setExpand(expand);
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      fragmentGames.setExpand(expand);
    }

    @Override
    public boolean isScrolling() {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      return fragmentGames.isScrolling();
    }

    @Override
    public void onTransitionEnd() {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      fragmentGames.onTransitionEnd();
    }

    @Override
    public boolean onTransitionPrepare() {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      return fragmentGames.onTransitionPrepare();
    }

    @Override
    public void onTransitionStart() {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      fragmentGames.onTransitionStart();
    }

    @Override
    public void setAlignment(int windowAlignOffsetFromTop) {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      fragmentGames.setAlignment(windowAlignOffsetFromTop);
    }

    @Override
    public void setEntranceTransitionState(boolean state) {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      fragmentGames.setEntranceTransitionState(state);
    }
  }

  /**
   * Passes the rows adapter and row selection from the browse host to this fragment, whose own
   * setAdapter and setSelectedPosition decide which row the grid shows.
   */
  private static class GamesRowsAdapter extends BrowseSupportFragment.MainFragmentRowsAdapter {
    public GamesRowsAdapter(Fragment fragment) {
      super(fragment);
    }

    @Override
    public void setAdapter(ObjectAdapter adapter) {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      fragmentGames.setAdapter(adapter);
    }

    @Override
    public void setSelectedPosition(int position, boolean smooth) {
      FragmentGames fragmentGames = (FragmentGames) getFragment();
      fragmentGames.setSelectedPosition(position, smooth);
    }
  }
}
