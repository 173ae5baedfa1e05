/*
 * Lazily builds a view: getView calls the subclass's initView only while rootView is null, then
 * returns rootView.
 */
package com.brilador.app.account.view;

import android.content.Context;
import android.view.View;

public abstract class BaseView {
	
	protected Context context;
	
	protected View rootView;
	
	public BaseView(Context context){
		this.context = context;
	}
	
	public abstract void initView();
	
	public View getView(){
		if(rootView == null)
			initView();
		return rootView;
	}

}
