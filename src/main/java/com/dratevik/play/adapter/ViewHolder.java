/*
 * Groups one row's portrait image, name, date, content text and button as public view fields.
 */
package com.dratevik.play.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	public ImageView portrait;
	public TextView uname;
	public TextView date;
	public TextView content;
	public Button bt;
}
