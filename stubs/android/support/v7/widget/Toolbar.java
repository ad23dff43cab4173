/*
 * Stand-in for appcompat-v7's Toolbar (no registry serves it): the framework's Toolbar under the
 * support name, so layouts and setSupportActionBar take it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

	public Toolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
