/*
 * Gives one shared instance of each nested class of the theme package's R, so other code can write
 * Res.string.x or Res.drawable.x instead of importing R.
 */
package com.elbelix.common;

import com.cydemex.flashlockscreen.theme.wsj.R;

public class Res {
	/** R.attr */
	public static final R.attr attr=new R.attr();

	/** R.dimen */
	public static final R.dimen dimen=new R.dimen();
	
	/** R.drawable*/
	public static final R.drawable drawable=new R.drawable();
	
	/** R.id*/
	public static final R.id id=new R.id();
	
	/** R.layout*/
	public static final R.layout layout=new R.layout();
	
	/**R.string **/
	public static final R.string string=new R.string();
}
