/*
 * ListView with a pull-down refresh header and a load-more footer. Touch moves drive the header
 * through integer states (3 hidden, 1 pulling, 0 release to refresh, 2 refreshing) by changing its
 * top padding. That padding starts at minus the measured header height, which keeps the header out
 * of view. Scroll callbacks track whether the last row is on screen, and when the list comes to
 * rest there they set the footer state (3 auto load, 2 click to load, 1 loading) and call
 * LoadListener. Callers end a refresh with onRefreshComplete and a load with onLoadComplete.
 * Scroll events are also forwarded to three optional outside listeners.
 */
package frame.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiagyxx.tomato.R;
import com.mutualaffinity.hostplugin.utils.AppLog;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener{

	/**
	 * 是否已有数据
	 */
	private boolean hasData = false;
	
	/**
	 * 是否允许加载更多
	 */
	private boolean canLoadMore = false;
	
	/**
	 * 是否允许刷新加载
	 */
	private boolean canRefresh = false;
	
	/**
	 * 是否自动加载更多
	 */
	private boolean autoLoadMore = true;
	
	/**
	 * When true, onRefreshComplete scrolls back to position 0.
	 */
	private boolean moveToFirstAfterRefresh = false;
	
	/**
	 * Item总数减去2后的值，用于判断是否滚动到底部
	 */
	private int totalItemIndex;
	/**
	 * 代表滚动到当前页时第一个Item是 listview 总数据中的哪一个 ItemIndex 顺序从0开始
	 */
	private int firstVisibleItem;

	/**
	 * 代表滚动到当前页时最后一个 Item 是 listview 总数据中的哪一个 ListViewDataItemIndex 顺序从0开始
	 */
	private int lastVisibleItem;
	/**
	 * 能否滚动
	 */
	private boolean isScrollable;

	/**
	 * 头部刷新状态
	 */
	private int headState;

	/**
	 * 尾部加载更多状态
	 */
	private int footState;

	/**
	 * 头部隐藏时的高度
	 */
	private int headHeight;

	/**
	 * 头部实际宽度
	 */
	private int headWidth;

	/**
	 * 标识是否可以下拉刷新
	 */
	private boolean isTouching;

	/**
	 * 下拉刷新起始触点的Y位置
	 */
	private int startY;

	/**
	 * 头部的刷新文本标识是否已经翻转， 箭头由向下转为向上
	 */
	private boolean isFlipped;

	/**
	 * 头部View
	 */
	private LinearLayout headView;

	/**
	 * 尾部View
	 */
	private View footerView;

	/**
	 * 加载更多的进度条
	 */
	private ProgressBar footProgress;

	/**
	 * 加载更多的显示文字
	 */
	private TextView footTipsText;

	/**
	 * 头部进度条
	 */
	private ProgressBar headProgress;

	/**
	 * 下拉刷新的箭头
	 */
	private ImageView arrowImage;

	/**
	 * 下拉刷新的显示文字
	 */
	private TextView headTipsText;

	/**
	 * 动画
	 */
	private RotateAnimation rotateUpAnimation;
	/**
	 * Reverse of rotateUpAnimation. It plays when a pull drops back from release-to-refresh (0) to
	 * pulling (1).
	 */
	private RotateAnimation rotateDownAnimation;

	private LayoutInflater inflater;
	private LoadListener loadListener;
	private RefreshListener refreshListener;
	/**
	 * Read by initAttrs before init runs, so the header text and the later footer text both use
	 * it.
	 */
	private int textColor;

	/**
	 * onScroll and onScrollStateChanged call externalScrollListener first, then these, and only
	 * then update this view's own state.
	 */
	ScrollStateListener scrollStateListener;
	ScrollListener scrollListener;
	OnScrollListener externalScrollListener;

	/**
	 * initAttrs must come before init, because initHeader applies textColor to the header text.
	 */
	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		init(context);
	}

	/**
	 * 设置是否有数据
	 * 
	 * @param hasData
	 */
	public void setData(boolean hasData) {
		this.hasData = hasData;
	}

	/**
	 * 设置是否允许加载更多
	 * 
	 * @param canLoadMore
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		// The footer is created once, and only when none is attached yet. Turning this off does
		// not remove the footer here; onScrollStateChanged removes it on the next scroll-state
		// change.
		this.canLoadMore = canLoadMore;
		if (this.canLoadMore) {
			if (getFooterViewsCount() == 0) {
				initFooter();
			}
		}
	}

	/**
	 * 是否允许手动刷新数据
	 * 
	 * @param canRefresh
	 */
	public void setCanRefresh(boolean canRefresh) {
		this.canRefresh = canRefresh;
	}

	/**
	 * 是否自动加载更多
	 * 
	 * @param autoLoadMore
	 */
	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	/**
	 * 刷新数据后是否将Item移动到最顶端
	 * 
	 * @param moveToFirstItemAfterRefresh
	 */
	public void setMoveToFirstItemAfterRefresh(boolean moveToFirstItemAfterRefresh) {
		this.moveToFirstAfterRefresh = moveToFirstItemAfterRefresh;
	}
	
	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
				com.mutualaffinity.hostplugin.R.styleable.RefreshLayout, 0, 0);
		// Index 0 of the RefreshLayout styleable, falling back to black when the attribute is not
		// set.
		int color = ta.getColor(0, Color.BLACK);
		ta.recycle();
		this.textColor = color;
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		initHeader();

		// The view takes its own OnScrollListener slot, so outside code must register through
		// setOnMyScrollListener instead.
		setOnScrollListener(this);

		// Passing 0 makes initAnimations fall back to its 250 ms default.
		int duration = 0;
		initAnimations(duration);
	}

	/**
	 * 初始化Header
	 */
	private void initHeader() {
		headView = (LinearLayout) inflater.inflate(R.layout.listhead, null);

		arrowImage = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		// Minimum sizes are in pixels.
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);

		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headTipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);

		headTipsText.setTextColor(textColor);

		// The header is measured by hand because it has not been laid out yet, and its height is
		// needed now to hide it.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		headWidth = headView.getMeasuredWidth();

		// A negative top padding equal to the header's own height pushes all of it above the
		// list's top edge.
		headView.setPadding(0, -1 * headHeight, 0, 0);
		headView.invalidate();
		AppLog.log("size", "width:" + headWidth + " height:" + headHeight);

		// Added as a non-selectable header, it takes adapter position 0, which shifts every data
		// row by one.
		addHeaderView(headView, null, false);
		headState = 3;
	}

	/**
	 * 初始化Footer
	 */
	private void initFooter() {
		footerView = inflater.inflate(R.layout.listfooter_more, null);
		footerView.setVisibility(View.VISIBLE);

		footProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
		footTipsText = (TextView) footerView.findViewById(R.id.tv_load_more);

		footTipsText.setTextColor(textColor);

		// The initial text depends on hasData at the moment the footer is created.
		if (hasData) {
			footTipsText.setText(R.string.p2refresh_end_click_load_more);
		} else {
			footTipsText.setText(R.string.p2refresh_end_is_load_more);
		}

		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click starts loading unless a load is already running (footState 1). When
				// refresh is enabled, a header refresh in progress (headState 2) also blocks it.
				if (canLoadMore) {
					// 是否能刷新
					if (canRefresh) {
						// 如果正在更多或者刷新返回
						if (footState == 1 || headState == 2) {
							return;
						}
						footState = 1;
						notifyLoadMore();
					} else {
						if (footState == 1) {
							return;
						}
						footState = 1;
						notifyLoadMore();
					}
				}
			}
		});

		addFooterView(footerView);
		// Initial footer state follows autoLoadMore: 3 loads automatically at the bottom, 2 waits
		// for a click.
		if (autoLoadMore) {
			footState = 3;
		} else {
			footState = 2;
		}
	}

	/**
	 * 初始化动画
	 * 
	 * @param duration
	 */
	private void initAnimations(int duration) {
		if (duration <= 0) {
			duration = 250;
		}

		LinearInterpolator interpolator = new LinearInterpolator();

		// Rotates around the image's centre, and fillAfter keeps the arrow at the final angle
		// after the animation ends.
		rotateUpAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(interpolator);
		rotateUpAnimation.setDuration(duration);
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(interpolator);
		rotateDownAnimation.setDuration(duration);
		rotateDownAnimation.setFillAfter(true);
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width is measured with a zero, unspecified parent spec. The height is exact only
		// when the layout params give a positive height; otherwise it is unspecified, so the
		// header reports its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.externalScrollListener != null) {
			this.externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (this.scrollListener != null) {
			this.scrollListener.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		this.firstVisibleItem = firstVisibleItem;
		// Both values subtract 2, so they are equal exactly when the final row (position
		// totalItemCount-1) is visible. Example: header, 20 items and footer make 22 rows; with
		// first 12 and visible 10, lastVisibleItem is 20 and totalItemIndex is 20.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount - 2;// ListView有一个Head视图
		this.totalItemIndex = totalItemCount - 2;
		if (totalItemCount > visibleItemCount)
			isScrollable = true;
		else
			isScrollable = false;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		if (this.externalScrollListener != null) {
			this.externalScrollListener.onScrollStateChanged(view, scrollState);
		}

		if (this.scrollStateListener != null) {
			this.scrollStateListener.onScrollStateChanged2(view, scrollState);
		}

		if (canLoadMore) {
			// Loading is triggered only when scrolling comes to rest at the bottom, not during a
			// fling.
			if ((this.lastVisibleItem == this.totalItemIndex) && (scrollState == SCROLL_STATE_IDLE)) {
				if (footState != 1) {
					if (autoLoadMore) {
						if (canRefresh) {
							// With refresh enabled, a load does not start while the header is
							// refreshing.
							if (headState != 2) {
								footState = 1;
								notifyLoadMore();
								updateFooterState();
							}
						} else {
							footState = 1;
							notifyLoadMore();
							updateFooterState();
						}
					} else {
						// 不自动加载更多时，显示“点击加载更多”文字
						footState = 2;
						updateFooterState();
					}
				}
			}
		}else{
			// With load-more off, the footer is hidden and removed. Because of that,
			// getFooterViewsCount is 0 again and a later setCanLoadMore(true) builds a new footer.
			if (footerView != null && footerView.getVisibility() == VISIBLE) {
				footerView.setVisibility(View.GONE);
				removeFooterView(footerView);
			}
		}
	}

	/**
	 * 根据数据是否是空的更新listview尾部View布局文件
	 */
	private void updateFooterState() {
		if (!canLoadMore) {
			return;
		}
		// States 3 and 2 differ only in the text shown when hasData is true; without data both
		// show the same text.
		switch (footState) {
		case 3:
			if (hasData) {
				footTipsText.setText(R.string.p2refresh_end_load_more);
				footTipsText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			} else {
				footTipsText.setText(R.string.p2refresh_end_is_load_more);
				footTipsText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (hasData) {
				footTipsText.setText(R.string.p2refresh_end_click_load_more);
				footTipsText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			} else {
				footTipsText.setText(R.string.p2refresh_end_is_load_more);
				footTipsText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.GONE);
				footerView.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if (!footTipsText.getText().equals(R.string.p2refresh_doing_end_refresh)) {
				footTipsText.setText(R.string.p2refresh_doing_end_refresh);
				footTipsText.setVisibility(View.VISIBLE);
				footProgress.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (canRefresh) {
			// While a load is running, pull gestures on the header are ignored. super.onTouchEvent
			// still runs in every case, so the list keeps scrolling normally.
			if ((this.canLoadMore == true) && (this.footState == 1)) {
				return super.onTouchEvent(event);
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A pull can begin only when the list's first position is at the top; startY
					// anchors the drag distance.
					if ((firstVisibleItem == 0) && (!isTouching)) {
						isTouching = true;
						startY = ((int) event.getY());
					}
					break;
				case MotionEvent.ACTION_MOVE:
					onHeadActionMove(event);
					break;
				case MotionEvent.ACTION_UP:
					onHeadActionUp(event);
					break;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 处于多线程同步刷新数据时，设置状态为正在刷新数据
	 */
	public void setRefreshing() {
		// Same visual change as state 2 in updateHeaderState, but it does not call the refresh
		// listener.
		headState = 2;
		headView.setPadding(0, 0, 0, 0);
		headProgress.setVisibility(View.VISIBLE);
		arrowImage.clearAnimation();
		arrowImage.setVisibility(View.GONE);
		headTipsText.setText(R.string.p2refresh_doing_head_refresh);
	}

	private void onHeadActionUp(MotionEvent event) {
		// Letting go while pulling (1) collapses the header. Letting go past the threshold (0)
		// starts a refresh and notifies the listener.
		if ((headState != 2) && (headState != 4)) {
			if (headState == 1) {
				headState = 3;
				updateHeaderState();
			}
			if (headState == 0) {
				headState = 2;
				updateHeaderState();
				notifyRefresh();
			}
		}
		// Both flags are cleared so the next gesture records a fresh startY.
		this.isTouching = false;
		this.isFlipped = false;
	}

	private void onHeadActionMove(MotionEvent event) {
		int curY = (int) event.getY();
		
		// If the drag began mid-list, the pull starts once the top is reached, measured from the
		// current Y.
		if ((!isTouching) && (firstVisibleItem == 0)) {
			isTouching = true;
			startY = curY;
		}
		
		if ((headState != 2) && (this.isTouching) && (headState != 4)) {			
			if (headState == 0) {
				// setSelection(0) keeps the list pinned at its top while the header is being
				// pulled.
				setSelection(0);
				// The drag distance is divided by 3 as resistance, so the finger must travel three
				// header heights to reach release state; e.g. with headHeight 60 px, a 180 px drag
				// switches from 1 to 0.
				if (((curY - startY) / 3 < headHeight) && (curY - startY > 0)) {
					headState = 1;
					updateHeaderState();
				} else if (curY - startY <= 0) {
					headState = 3;
					updateHeaderState();
				}
			}

			if (headState == 1) {
				setSelection(0);
				if ((curY - startY) / 3 >= headHeight) {
					headState = 0;
					// Records that the arrow has turned up, so that returning to state 1 plays
					// rotateDownAnimation.
					isFlipped = true;
					updateHeaderState();
				} else if (curY - startY <= 0) {
					headState = 3;
					updateHeaderState();
				}
			}
			// 还没有打开但已经有下拉
			if ((headState == 3) && (curY - startY > 0)) {
				headState = 1;
				updateHeaderState();
			}

			// These run after the transitions above, so the padding follows the state chosen in
			// this same event. Example: headHeight 60 and a 90 px drag give padding -30, which
			// shows half the header.
			if (headState == 1) {
				headView.setPadding(0, -1 * headHeight + (curY - startY) / 3, 0, 0);
			}

			if (headState == 0) {
				// Same integer formula as state 1. Past the threshold the padding goes above 0, so
				// the header stretches below its natural height.
				headView.setPadding(0, (curY - startY) / 3 - headHeight, 0, 0);
			}
		}
	}

	private void updateHeaderState() {
		switch (headState) {
		case 0:// 此时手松开释放执行刷新
			arrowImage.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			headTipsText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(rotateUpAnimation);

			headTipsText.setText(R.string.p2refresh_release_refresh);
			break;
		case 1:// 下拉刷新
			headProgress.setVisibility(View.GONE);
			headTipsText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isFlipped) {
				isFlipped = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateDownAnimation);
				headTipsText.setText(R.string.p2refresh_pull_to_refresh);
			} else {
				headTipsText.setText(R.string.p2refresh_pull_to_refresh);
			}
			break;
		case 2: // 正在刷新中
			headView.setPadding(0, 0, 0, 0);
			headProgress.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			headTipsText.setText(R.string.p2refresh_doing_head_refresh);
			break;
		case 3: // 没有刷新
			// Restores the hiding padding from initHeader and resets the arrow image.
			headView.setPadding(0, -1 * headHeight, 0, 0);
			headProgress.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.arrow);
			headTipsText.setText(R.string.p2refresh_pull_to_refresh);
			break;
		}
	}

	public void setOnRefreshListener(RefreshListener listener) {
		// A null listener is ignored. Setting one also turns refresh on; setCanRefresh(false)
		// turns it off again.
		if (listener != null) {
			refreshListener = listener;
			canRefresh = true;
		}
	}

	/**
	 * Setting a non-null listener turns load-more on and attaches the footer if none exists.
	 */
	public void setOnLoadListener(LoadListener listener) {
		if (listener != null) {
			loadListener = listener;
			canLoadMore = true;
			if (this.canLoadMore) {
				if (getFooterViewsCount() == 0) {
					initFooter();
				}
			}
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/**
	 * Call after RefreshListener.onRefresh's work finishes; it takes the header out of state 2 and
	 * hides it.
	 */
	public void onRefreshComplete() {
		if(moveToFirstAfterRefresh)
			setSelection(0);
		headState = 3;
		updateHeaderState();
	}

	/**
	 * Callers set footState to 1 before calling this. The footer shows its loading text and
	 * progress before onLoad runs.
	 */
	private void notifyLoadMore() {
		if (loadListener == null)
			return;
		footTipsText.setText(R.string.p2refresh_doing_end_refresh);
		footTipsText.setVisibility(View.VISIBLE);
		footProgress.setVisibility(View.VISIBLE);
		loadListener.onLoad();
	}

	/**
	 * listview加载更多完毕后，调用该方法
	 */
	public void onLoadComplete() {
		// Takes the footer out of loading (1), back to 3 or 2 according to autoLoadMore.
		if (autoLoadMore) {
			footState = 3;
		} else {
			footState = 2;
		}
		updateFooterState();
	}

	public void setAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	public interface RefreshListener {
		public abstract void onRefresh();
	}

	public interface LoadListener {
		public abstract void onLoad();
	}


	public ScrollStateListener getOnMyScrollStateChanged() {
		return scrollStateListener;
	}
	public void setOnMyScrollStateChanged(ScrollStateListener listener) {
		scrollStateListener = listener;
	}
	public ScrollListener getOnMyScroll() {
		return scrollListener;
	}

	public void setOnMyScroll(ScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * This is the way to attach a plain OnScrollListener, because setOnScrollListener was given to
	 * this view in init.
	 */
	public void setOnMyScrollListener(OnScrollListener listener) {
		externalScrollListener = listener;
	}

	public interface ScrollStateListener {
		public abstract void onScrollStateChanged2(AbsListView view, int scrollState);
	}

	public interface ScrollListener {
		public abstract void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount);
	}
	/**
	 * 执行一次刷新
	 */
	public void doRefresh() {

		setRefreshing();
		notifyRefresh();
	}
}
