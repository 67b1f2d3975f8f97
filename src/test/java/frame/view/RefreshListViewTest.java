/*
 * Robolectric tests for RefreshListView's pull-to-refresh header and load-more footer. Touches go
 * straight to onTouchEvent after a fixed 480×800 layout. The tests follow each state through the
 * header's top padding and the tips and footer texts, and record listener calls in events to check
 * how often each fires.
 */
package frame.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.xiagyxx.tomato.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {
	private Activity activity;
	private RefreshListView list;
	private final List<String> events = new ArrayList<String>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The textColor attribute is expected to turn the header tips text red.
		list = new RefreshListView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.textColor, "#ff0000").build());
	}

	private void show(int rows) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		activity.setContentView(list);
		// An exact measure and layout give the header and rows real sizes, which the header height
		// and the end-of-list checks depend on.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private void touch(int action, int y) {
		long now = SystemClock.uptimeMillis();
		// Each event is a single pointer at x = 10 with the given y, sent to onTouchEvent without
		// going through dispatch.
		list.onTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	private String text(int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private View header() {
		// The header view is found as the parent of its tips text.
		return (View) list.findViewById(R.id.head_tipsTextView).getParent();
	}

	@Test
	public void pullPastThresholdAndReleaseRefreshes() {
		list.setOnRefreshListener(() -> events.add("refresh"));
		show(3);
		View head = header();
		// The hidden header's top padding is minus its height, so negating it gives the height
		// that the drag thresholds are built on.
		int height = -head.getPaddingTop();
		assertTrue(height > 0);
		assertEquals(0xffff0000, ((TextView) list.findViewById(R.id.head_tipsTextView)).getCurrentTextColor());

		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 30);
		assertEquals(activity.getString(R.string.p2refresh_pull_to_refresh), text(R.id.head_tipsTextView));
		// The expectations fit a top padding of drag / 3 minus height: a drag of 3 × height + 30
		// gives padding 10, past zero, so the text switches to release.
		touch(MotionEvent.ACTION_MOVE, 3 * height + 30);
		assertEquals(activity.getString(R.string.p2refresh_release_refresh), text(R.id.head_tipsTextView));
		touch(MotionEvent.ACTION_UP, 3 * height + 30);
		assertEquals(activity.getString(R.string.p2refresh_doing_head_refresh), text(R.id.head_tipsTextView));
		assertEquals(List.of("refresh"), events);

		list.onRefreshComplete();
		// After completion the header returns to its hidden padding and the pull text.
		assertEquals(-height, head.getPaddingTop());
		assertEquals(activity.getString(R.string.p2refresh_pull_to_refresh), text(R.id.head_tipsTextView));

		list.doRefresh();
		// doRefresh opens the header fully and calls the listener without any touch.
		assertEquals(0, head.getPaddingTop());
		assertEquals(List.of("refresh", "refresh"), events);

		// A pull while that refresh runs starts no second one.
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 30);
		touch(MotionEvent.ACTION_MOVE, 3 * height + 30);
		touch(MotionEvent.ACTION_UP, 3 * height + 30);
		assertEquals(List.of("refresh", "refresh"), events);
		assertEquals(activity.getString(R.string.p2refresh_doing_head_refresh), text(R.id.head_tipsTextView));
	}

	@Test
	public void styledConstructorTakesTextColor() {
		list = new RefreshListView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.textColor, "#ff0000").build(), 0);
		assertEquals(0xffff0000, ((TextView) list.findViewById(R.id.head_tipsTextView)).getCurrentTextColor());
	}

	@Test
	public void releaseBeforeThresholdHidesHeaderWithoutRefresh() {
		list.setOnRefreshListener(() -> events.add("refresh"));
		show(3);
		View head = header();
		int height = -head.getPaddingTop();
		touch(MotionEvent.ACTION_DOWN, 0);
		touch(MotionEvent.ACTION_MOVE, 3 * height - 3);
		// (3 × height − 3) / 3 − height = −1 leaves the header one pixel short of the release
		// point, so letting go hides it and no refresh fires.
		assertEquals(-1, head.getPaddingTop());
		touch(MotionEvent.ACTION_UP, 3 * height - 3);
		assertEquals(-height, head.getPaddingTop());
		assertTrue(events.isEmpty());
	}

	@Test
	public void reachingBottomLoadsMore() {
		list.setOnLoadListener(() -> events.add("load"));
		show(3);
		assertEquals(1, list.getFooterViewsCount());
		// Three rows leave the end of the list in view, so an idle scroll state is enough to
		// trigger loading.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(List.of("load"), events);
		assertEquals(activity.getString(R.string.p2refresh_doing_end_refresh), text(R.id.tv_load_more));
		list.onLoadComplete();
		assertEquals(activity.getString(R.string.p2refresh_end_is_load_more), text(R.id.tv_load_more));
	}

	@Test
	public void withoutAutoLoadBottomWaitsForClick() {
		list.setData(true);
		list.setAutoLoadMore(false);
		list.setOnLoadListener(() -> events.add("load"));
		show(3);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(events.isEmpty());
		assertEquals(activity.getString(R.string.p2refresh_end_click_load_more), text(R.id.tv_load_more));
		((View) list.findViewById(R.id.tv_load_more).getParent()).performClick();
		assertEquals(List.of("load"), events);
	}

	@Test
	public void loadMoreOffRemovesFooterOnNextStateChange() {
		list.setOnLoadListener(() -> events.add("load"));
		show(3);
		list.setCanLoadMore(false);
		// Turning load-more off leaves the footer in place until the next scroll-state change
		// removes it.
		assertEquals(1, list.getFooterViewsCount());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(events.isEmpty());
	}

	@Test
	public void scrollEventsReachTheListeners() {
		list.setOnMyScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int state) {
				events.add("state " + state);
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				events.add("scroll");
			}
		});
		list.setOnMyScroll((view, first, visible, total) -> events.add("scroll2"));
		list.setOnMyScrollStateChanged((view, state) -> events.add("state2 " + state));
		// Fifty rows overflow the 800 px list, and laying it out already reports onScroll to both
		// listeners.
		show(50);
		assertTrue(events.contains("scroll") && events.contains("scroll2"));
		touch(MotionEvent.ACTION_DOWN, 700);
		touch(MotionEvent.ACTION_MOVE, 600);
		// Dragging from y 700 to 100 moves past the touch slop, so the list enters state 1,
		// SCROLL_STATE_TOUCH_SCROLL, and both state listeners hear it.
		touch(MotionEvent.ACTION_MOVE, 100);
		assertTrue(events.toString(), events.contains("state 1") && events.contains("state2 1"));
	}
}
