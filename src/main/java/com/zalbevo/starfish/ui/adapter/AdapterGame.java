/*
 * Shows the games of a GameListAdapter data source as list rows or grid cells, chosen by the saved
 * layout mode. In list mode, tapping a row opens one extra detail row below it, built from the
 * data source's menu resource, so adapter positions after the expanded row are one higher than
 * data positions. A SparseArray maps each game id to the holder currently showing it. Download
 * progress callbacks from DownloadManager2 can then update that row's views directly without
 * rebinding. Clicks become GameActionListener calls or dataSource.onMenuItemClick calls. The
 * adapter subscribes to DownloadManager2 on attach and unsubscribes on detach, each only when the
 * agreement preference passes.
 */
package com.zalbevo.starfish.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalbevo.starfish.R;
import com.zalbevo.starfish.download.DownloadManager2;

import app.common.AppPrefs;
import app.common.ImageHelper;
import app.common.StarfishUtils;

import app.gamelist.GameListAdapter;

/**
 * 游戏列表适配器
 */
public class AdapterGame extends RecyclerView.Adapter implements DownloadManager2.ProgressCallback {
	/**
	 * View types returned by getItemViewType and switched on in onCreateViewHolder; only the list
	 * and grid types depend on viewMode.
	 */
	private static final int TYPE_DETAIL = 0;
	private static final int TYPE_LIST = 1;
	private static final int TYPE_GRID = 2;

	private GameActionListener listener;
	private GameListAdapter dataSource;

	private Context context;
	/**
	 * Data position of the row whose detail row is open, or -1 for none; the detail row sits at
	 * adapter position expandedPosition + 1.
	 */
	private int expandedPosition;
	/**
	 * Only the exact value "list" gives list rows; any other value gives grid cells.
	 */
	private String viewMode;
	/**
	 * 以游戏ID为键保存ViewHolder，用于刷新下载进度
	 */
	private SparseArray viewHolders;

	/**
	 * 游戏列表Adapter构造函数
	 */
	public AdapterGame(Context context, GameActionListener listener) {
		this.listener = listener;
		this.context = context;
		this.expandedPosition = -1;
		// The start mode comes from preferences; setViewMode changes it later.
		this.viewMode = AppPrefs.getGameListLayout(context);
		this.viewHolders = new SparseArray();
	}

	/**
	 * 拓展区域
	 */
	private void expandTouchArea(View parent) {
		View child = parent.findViewById(R.id.iv_menu);
		if (child == null) {
			return;
		}
		// The rectangle needs the laid-out bounds, so it is rebuilt on every layout change.
		// Example: parent height 120, icon right 300, bottom 110 gives rect (180, -10, 300, 110).
		child.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, 
					                   int left, 
					                   int top, 
					                   int right, 
					                   int bottom,
					                   int oldLeft, 
					                   int oldTop, 
					                   int oldRight, 
					                   int oldBottom) {
				View parent = (View) v.getParent();
				int w = parent.getHeight();
				Rect rect = new Rect(right - w, bottom - w, right, bottom);
				parent.setTouchDelegate(new TouchDelegate(rect, v));
			}
		});
	}

	/**
	 * 处理项目点击
	 */
	private void handleItemClick(int pos) {
		int gameId = dataSource.getGameId(pos);
		String path = dataSource.getPath(pos);
		String emulator = dataSource.getEmulator(pos);
		if (-1 != gameId) {
			listener.launch(gameId);
		} else if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(emulator)) {
			listener.launchGame(path, emulator);
		}
	}

	/**
	 * 绑定列表ViewHolder
	 */
	private void bindListHolder(ListGameViewHolder holder, int pos) {
		holder.position = pos;
		holder.gameId = dataSource.getGameId(pos);
		holder.tvName.setText(dataSource.getTitle(pos));
		holder.tvInfo.setText(dataSource.getDetailText(pos));
		ImageHelper.loadImage(context, 
				              dataSource.getIcon(pos),
				              holder.ivIcon);
		// Download state 2 shows launch, 1 shows the progress bar with current values, and 0 shows
		// download; other values keep the recycled holder's previous visibility.
		int state = dataSource.getDownloadState(pos);
		switch (state) {
		case 2: // 已下载
			holder.btDownload.setVisibility(View.GONE);
			holder.btLaunch.setVisibility(View.VISIBLE);
			holder.pgBar.setVisibility(View.GONE);
			break;
		case 1: // 下载中
			holder.btDownload.setVisibility(View.VISIBLE);
			holder.btLaunch.setVisibility(View.GONE);
			holder.pgBar.setVisibility(View.VISIBLE);
			StarfishUtils.updateDownloadViews(context,holder.gameId,holder.tvInfo,holder.pgBar, holder.btDownload,"下载","暂停");
			break;
		case 0: // 未下载
			holder.btDownload.setVisibility(View.VISIBLE);
			holder.btDownload.setText("下载");
			holder.btLaunch.setVisibility(View.GONE);
			holder.pgBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// A menu id of -1 means the data source has no actions, so the row cannot expand and gets
		// no expand arrow.
		if (-1 == dataSource.getMenuResId()) {
			holder.ivExpand.setVisibility(View.GONE);
		} else {
			holder.ivExpand.setVisibility(View.VISIBLE);
			if (pos == expandedPosition) {
				holder.ivExpand.setImageResource(R.drawable.ic_expand_less_black_24dp);
			} else {
				holder.ivExpand.setImageResource(R.drawable.ic_expand_more_black_24dp);
			}
		}
		// A recycled holder may still be stored under the game it showed before. Removing that
		// entry first stops progress for the old game from reaching this row.
		int index = viewHolders.indexOfValue(holder);
		if (-1 != index) {
			viewHolders.removeAt(index);
		}
		// A game id of -1 is never stored, so onProgress has no holder to update for such rows.
		if (-1 != holder.gameId) {
			viewHolders.put(holder.gameId, holder);
		}
	}

	/**
	 * 绑定详情ViewHolder
	 */
	private void bindDetailHolder(DetailViewHolder holder, int pos) {
		holder.position = pos;
		MenuBuilder menu = new MenuBuilder(context);
		MenuInflater inflater = new MenuInflater(context);
		inflater.inflate(dataSource.getMenuResId(), menu);
		LinearLayout layout = (LinearLayout) holder.itemView;
		// Detail holders are recycled, so cells from an earlier bind must be removed before new
		// ones are added.
		layout.removeAllViews();
		for (int i = 0; i < menu.size(); ++i) {
			MenuItem item = menu.getItem(i);
			View itemView = View.inflate(context, R.layout.item_game_detail_item, null);
			TextView tvItem = (TextView) itemView.findViewById(R.id.tv_name);
			ImageView img = (ImageView) itemView.findViewById(R.id.img_icon);
			itemView.setId(item.getItemId());
			itemView.setOnClickListener(holder);
			tvItem.setText(item.getTitle());
			img.setImageDrawable(item.getIcon());
			layout.addView(itemView);
			// The layout params are read after addView because the cell was inflated with no
			// parent; the LinearLayout supplies its default params when it is added.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
			// Zero width with weight 1 splits the row evenly, e.g. four actions each take a
			// quarter.
			params.width = 0;
			params.weight = 1;
			itemView.setLayoutParams(params);
		}
	}

	/**
	 * 绑定网格ViewHolder
	 */
	private void bindGridHolder(GridGameViewHolder holder, int pos) {
		holder.position = pos;
		holder.gameId = dataSource.getGameId(pos);
		holder.tvName.setText(dataSource.getTitle(pos));
		holder.tvDesc.setText(dataSource.getSubtitle(pos));
		holder.ivMenu.setVisibility(-1 == dataSource.getMenuResId() ?
				                    View.GONE : View.VISIBLE);
		// The state is stored on the holder because GridGameViewHolder.onClick chooses between
		// download and launch by it.
		holder.state = dataSource.getDownloadState(pos);
		ImageHelper.loadImage(context, 
				              dataSource.getIcon(pos), 
				              holder.ivIcon);
		switch (holder.state) {
		case 2: // 已下载
			// A finished download shows the badge only when no menu icon is shown, so at most one
			// of the two appears.
			holder.ivBadge.setVisibility(-1 != dataSource.getMenuResId() ?
				                         View.GONE : View.VISIBLE);
			holder.pgBar.setVisibility(View.GONE);
			break;
		case 1: // 下载中
			holder.ivBadge.setVisibility(View.GONE);
			holder.pgBar.setVisibility(View.VISIBLE);
			StarfishUtils.updateDownloadViews(context, holder.gameId, null, holder.pgBar,null,null,null);
			break;
		case 0: // 未下载
			holder.ivBadge.setVisibility(View.GONE);
			holder.pgBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		int index = viewHolders.indexOfValue(holder);
		if (-1 != index) {
			viewHolders.removeAt(index);
		}
		// Unlike list rows, grid cells are stored under their id even when it is -1.
		viewHolders.put(holder.gameId, holder);
	}

	/**
	 * 设置数据源
	 */
	public void setDataSource(GameListAdapter dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	/**
	 * 更新各种进度
	 */
	@Override
	public void onProgress(int gameId, 
			               int state,
			               long totalSize, 
			               long downloadedSize,
			               long speed, 
			               int errorCode) {
		// Only a game currently bound to a holder is found; progress for games that are off-screen
		// or never bound is dropped.
		RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) viewHolders.get(gameId);
		if (null == vh) {
			return;
		}
		if (vh instanceof ListGameViewHolder) {
			ListGameViewHolder holder = (ListGameViewHolder) vh;
			StarfishUtils.updateProgressViews(holder.tvInfo, 
					                          holder.pgBar, 
					                          holder.btDownload, 
					                          "下载",
					                          "暂停",
					                          state, 
					                          totalSize, 
					                          downloadedSize, 
					                          speed, 
					                          errorCode);
		} else if (vh instanceof GridGameViewHolder) {
			GridGameViewHolder holder = (GridGameViewHolder) vh;
			// Grid cells show only a progress bar, so the text, button and label arguments are
			// null.
			StarfishUtils.updateProgressViews(null, 
					                          holder.pgBar, 
					                          null,
					                          null,
					                          null,
					                          state, 
					                          totalSize, 
					                          downloadedSize, 
					                          speed, 
					                          errorCode);
		}
	}

	/**
	 * 改变视图模式
	 */
	public void setViewMode(String mode) {
		// A repeated mode is ignored, saving a full rebind.
		if (viewMode.equals(mode)) {
			return;
		}
		viewMode = mode;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (null == dataSource) {
			return 0;
		}
		// One extra item while a detail row is open: 5 games with row 2 expanded give 6 items.
		int num = (-1 == expandedPosition) ? 0 : 1;
		return dataSource.getCount() + num;
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		// Example: with expandedPosition 2, adapter position 3 is the detail row and 4 is game 3.
		if (-1 != expandedPosition && position == expandedPosition + 1) {
			type = TYPE_DETAIL;
		} else {
			type = viewMode.equals("list") ? TYPE_LIST : TYPE_GRID;
		}
		return type;
	}

	/**
	 * 清空展开列表项
	 */
	public void clearExpanded() {
		if (-1 == expandedPosition) {
			return;
		}
		expandedPosition = -1;
		notifyDataSetChanged();
	}

	/**
	 * 绑定下载监听器
	 */
	@Override
	public void onAttachedToRecyclerView(RecyclerView recycler) {
		super.onAttachedToRecyclerView(recycler);
		if (AppPrefs.isAgreementPass(context)) {
			DownloadManager2.getInstance(recycler.getContext()).addListener(this);
		}
	}

	/**
	 * 绑定视图控件，加载数据
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
		if (holder instanceof ListGameViewHolder) {
			// List rows after the detail row shift back by one, e.g. adapter 4 becomes data 3 when
			// row 2 is expanded.
			if (-1 != expandedPosition && pos > expandedPosition) {
				pos -= 1;
			}
			bindListHolder((ListGameViewHolder) holder, pos);
		} else if (holder instanceof GridGameViewHolder) {
			bindGridHolder((GridGameViewHolder) holder, pos);
		} else {
			// The detail row follows its game, so pos - 1 is the expanded game's data position.
			bindDetailHolder((DetailViewHolder) holder, pos - 1);
		}
	}

	/**
	 * 创建布局控件
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		if (TYPE_LIST == type) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_game_list, parent, false);
			return new ListGameViewHolder(itemView, listener, this);
		} else if (TYPE_GRID == type) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_game_grid, parent, false);
			// Only grid cells have the menu icon whose touch area is widened.
			expandTouchArea(itemView);
			return new GridGameViewHolder(itemView, listener);
		} else {
			View itemView = LayoutInflater.from(context).inflate(R.layout.item_game_detail, parent, false);
			return new DetailViewHolder(itemView);
		}
	}

	/**
	 * 解除下载监听
	 */
	@Override
	public void onDetachedFromRecyclerView(RecyclerView recycler) {
		super.onDetachedFromRecyclerView(recycler);
		if (AppPrefs.isAgreementPass(context)) {
			DownloadManager2.getInstance(recycler.getContext()).removeListener(this);
		}
	}

	/**
	 * 切换展开列表项
	 */
	void toggleExpanded(int pos) {
		if (-1 == dataSource.getMenuResId()) {
			return;
		}
		expandedPosition = (pos == expandedPosition) ? -1 : pos;
		notifyDataSetChanged();
	}

	/**
	 * 游戏列表ViewHolder
	 */
	class ListGameViewHolder extends RecyclerView.ViewHolder {
		@BindView(R.id.tv_name)
		TextView tvName;
		@BindView(R.id.tv_info)
		TextView tvInfo;
		@BindView(R.id.iv_icon)
		ImageView ivIcon;
		@BindView(R.id.iv_expand)
		ImageView ivExpand;
		@BindView(R.id.btn_download)
		Button btDownload;
		@BindView(R.id.btn_launch)
		Button btLaunch;
		@BindView(R.id.pg_bar)
		ProgressBar pgBar;

		/**
		 * Data position set on each bind, used for launch and for toggling the expanded row.
		 */
		int position;
		int gameId;
		/**
		 * The adapter that expands or collapses this row.
		 */
		AdapterGame owner;

		private GameActionListener listener;

		public ListGameViewHolder(View itemView, GameActionListener listener, AdapterGame owner) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			this.owner = owner;
			this.listener = listener;
		}

		@OnClick({R.id.btn_download, R.id.btn_launch, R.id.game_item})
		void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_download:
				// The button's action follows its current label, set to "下载" or "暂停" by binding
				// and progress updates; any other label does nothing.
				String text = btDownload.getText().toString();
				switch (text) {
				case "下载":
					listener.download(gameId);
					break;
				case "暂停":
					listener.pause(gameId);
					break;
				}
				break;
			case R.id.btn_launch:
				handleItemClick(position);
				break;
			case R.id.game_item:
				// The whole-row tap is the only place that expands or collapses a row.
				owner.toggleExpanded(position);
				break;
			}
		}
	}

	/**
	 * 游戏网格窗体
	 */
	class GridGameViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
		@BindView(R.id.tv_name)
		TextView tvName;
		@BindView(R.id.tv_desc)
		TextView tvDesc;
		@BindView(R.id.iv_icon)
		ImageView ivIcon;
		@BindView(R.id.iv_menu)
		ImageView ivMenu;
		@BindView(R.id.iv_badge)
		ImageView ivBadge;
		@BindView(R.id.pg_bar)
		ProgressBar pgBar;

		int position;
		int state;
		int gameId;

		private GameActionListener listener;

		public GridGameViewHolder(View itemView, GameActionListener listener) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			this.listener = listener;
		}

		@OnClick({R.id.game_item, R.id.iv_menu})
		void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.game_item:
				// Tapping an undownloaded or downloading game calls download in both cases; only a
				// finished download launches. Any other state does nothing.
				switch (state) {
				case 0: // 未下载
				case 1: // 下载中
					listener.download(gameId);
					break;
				case 2: // 已下载
					handleItemClick(position);
					break;
				}
				break;
			case R.id.iv_menu:
				PopupMenu menu = new PopupMenu(view.getContext(), view);
				menu.setOnMenuItemClickListener(this);
				// The popup uses the same menu resource as the list detail row, and picks reach
				// the data source through onMenuItemClick.
				int menuResId = dataSource.getMenuResId();
				menu.getMenuInflater().inflate(menuResId, menu.getMenu());
				menu.show();
				break;
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			dataSource.onMenuItemClick(position, item.getItemId());
			// Returning true marks the menu click as handled.
			return true;
		}
	}

	/**
	 * 游戏详情窗体
	 */
	class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Data position of the expanded game, set by bindDetailHolder.
		 */
		int position;

		public DetailViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		@Override
		public void onClick(View v) {
			// The cell's view id is the menu item id set in bindDetailHolder.
			int id = v.getId();
			dataSource.onMenuItemClick(position, id);
			// Collapses the detail row after the action has run.
			clearExpanded();
		}

	}

	/**
	 * 游戏监听器
	 */
	public interface GameActionListener {
		void download(int gameId);
		void pause(int gameId);
		void launch(int gameId);
		void launchGame(String path, String emulator);
	}
}
