/*
 * Stand-in for the support library's DrawerLayout (no registry serves it): a FrameLayout whose
 * child with a layout_gravity is the drawer. The drawer is hidden until opened, then drawn over
 * the content, which gets the scrim colour, with the shadow beside the drawer's edge.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	/**
	 * Only two callbacks here; the library's DrawerListener also declares onDrawerSlide and
	 * onDrawerStateChanged.
	 */
	public interface DrawerListener {
		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	private int scrimColor;
	private Drawable shadow;
	private DrawerListener listener;

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		drawer().setVisibility(GONE);
	}

	private View drawer() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (((LayoutParams) child.getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY) {
				return child;
			}
		}
		return null;
	}

	public void setScrimColor(int color) {
		scrimColor = color;
	}

	/**
	 * Gravity is ignored here and by isDrawerOpen, openDrawer and closeDrawer, unlike the library,
	 * which acts on the drawer at that edge.
	 */
	public void setDrawerShadow(int resId, int gravity) {
		shadow = getContext().getDrawable(resId);
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	public boolean isDrawerOpen(int gravity) {
		return drawer().getVisibility() == VISIBLE;
	}

	public void openDrawer(int gravity) {
		drawer().setVisibility(VISIBLE);
		if (listener != null) { listener.onDrawerOpened(drawer()); }
	}

	public void closeDrawer(int gravity) {
		closeDrawer(drawer());
	}

	public void closeDrawer(View drawerView) {
		drawerView.setVisibility(GONE);
		if (listener != null) { listener.onDrawerClosed(drawerView); }
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		View drawer = drawer();
		if (child == drawer) {
			canvas.drawColor(scrimColor);
		}
		boolean invalidated = super.drawChild(canvas, child, drawingTime);
		if (child == drawer && shadow != null) {
			shadow.setBounds(drawer.getRight(), drawer.getTop(), drawer.getRight() + shadow.getIntrinsicWidth(), drawer.getBottom());
			shadow.draw(canvas);
		}
		return invalidated;
	}
}
