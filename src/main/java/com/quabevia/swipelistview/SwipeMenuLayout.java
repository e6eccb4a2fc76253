package com.quabevia.swipelistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's own row view, and right of it, out of
 * sight, the menu's buttons. Swiping moves both left by the offset, from 0 (closed) to the
 * menu's width (open).
 */
class SwipeMenuLayout extends ViewGroup {
	private static final int SLIDE_MS = 200;

	private final SwipeMenuListView listView;
	private final SwipeMenu menu;
	private final LinearLayout menuView;
	private View contentView;
	private int menuWidth;
	private float offset;
	private ValueAnimator slide;
	int position;

	SwipeMenuLayout(View content, SwipeMenu menu, SwipeMenuListView listView) {
		super(listView.getContext());
		this.listView = listView;
		this.menu = menu;
		menuView = new LinearLayout(getContext());
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			menuView.addView(createItemView(items.get(i), i));
			menuWidth += items.get(i).getWidth();
		}
		setContentView(content);
		addView(menuView);
	}

	private View createItemView(SwipeMenuItem item, int index) {
		TextView view = new TextView(getContext());
		view.setGravity(Gravity.CENTER);
		if (item.getBackground() != null) {
			view.setBackground(item.getBackground());
		}
		if (item.getTitle() != null) {
			view.setText(item.getTitle());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			view.setTextColor(item.getTitleColor());
		}
		view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(),
				LinearLayout.LayoutParams.MATCH_PARENT));
		view.setOnClickListener(new ItemClick(this, index));
		return view;
	}

	View getContentView() {
		return contentView;
	}

	/** Puts a new row view in place of the old one (the adapter did not reuse it). */
	void setContentView(View content) {
		if (contentView != null) {
			removeView(contentView);
		}
		contentView = content;
		ViewGroup.LayoutParams lp = content.getLayoutParams();
		int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, height));
		applyOffset();
	}

	SwipeMenu getMenu() {
		return menu;
	}

	int getMenuWidth() {
		return menuWidth;
	}

	float getOffset() {
		return offset;
	}

	/** Whether x (in the row's own coordinates) falls on the part of the menu in sight. */
	boolean isOnMenu(float x) {
		return offset > 0 && x >= getWidth() - offset;
	}

	/** Moves the row to an offset, kept between closed and open. */
	void setOffset(float value) {
		stopSlide();
		offset = Math.max(0, Math.min(menuWidth, value));
		applyOffset();
	}

	void open() {
		slideTo(menuWidth);
	}

	void close(boolean animate) {
		if (animate) {
			slideTo(0);
		} else {
			setOffset(0);
		}
	}

	private void slideTo(float target) {
		stopSlide();
		slide = ValueAnimator.ofFloat(offset, target);
		slide.setDuration(SLIDE_MS);
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				applyOffset();
			}
		});
		slide.start();
	}

	private void stopSlide() {
		if (slide != null) {
			slide.cancel();
			slide = null;
		}
	}

	private void applyOffset() {
		if (contentView != null) {
			contentView.setTranslationX(-offset);
		}
		menuView.setTranslationX(-offset);
	}

	void onItemClick(int index) {
		listView.onMenuItemClick(this, index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
		int width = contentView.getMeasuredWidth();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		contentView.layout(0, 0, width, height);
		// The menu waits just right of the row; the offset pulls both into sight.
		menuView.layout(width, 0, width + menuWidth, height);
	}

	static class ItemClick implements OnClickListener {
		private final SwipeMenuLayout row;
		private final int index;

		ItemClick(SwipeMenuLayout row, int index) {
			this.row = row;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			row.onItemClick(index);
		}
	}
}
