package com.pribevan.mars.view.frame.base;

/**
 * A login frame around a web page; DoVisible runs once it shows.
 */
public abstract class WebviewFrameViewBase extends LoginFrameViewBase
{
	public WebviewFrameViewBase(String layout)
	{
		super(layout);
	}

	@Override
	protected void DoAfterVisible()
	{
		DoVisible();
	}

	protected abstract void DoVisible();
}
