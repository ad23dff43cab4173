package com.dravovia.europeanfootball;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drawer rows: flag, country name and the favourite star, whose click (onClick paisFavorito in
 * list_menu) reads the row position from its tag.
 */
public class CustomMenuAdapter extends ArrayAdapter<String> {

	private final MainActivity context;
	private final String[] titles;
	private final Integer[] flags;

	/**
	 * titles and flags are parallel arrays indexed by row position. flags must be at least as long
	 * as titles.
	 */
	public CustomMenuAdapter(MainActivity cont, String[] titles, Integer[] flags) {
		super(cont, R.layout.list_menu, titles);
		this.context = cont;
		this.titles = titles;
		this.flags = flags;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		// Every field below is set on each bind, because a recycled row keeps the previous
		// country's flag, name and star.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_menu, parent, false);
		}
		((ImageView) rowView.findViewById(R.id.menu_image_flag)).setImageResource(flags[position]);
		((TextView) rowView.findViewById(R.id.menu_text_pais)).setText(titles[position]);
		ImageButton btnFavorito = (ImageButton) rowView.findViewById(R.id.menu_button_fav);
		// Refreshed on each bind, so the click handler reads this row's position and not a
		// recycled one.
		btnFavorito.setTag(position);
		// ImageButton makes itself focusable, which would take the row's clicks from the list.
		btnFavorito.setFocusable(false);
		// The saved favourite country shows the selected star.
		if (position == context.getDefaultCodePaisPos()) {
			btnFavorito.setImageResource(R.drawable.fav_sel);
		} else {
			btnFavorito.setImageResource(R.drawable.fav_not_sel);
		}
		return rowView;
	}
}
