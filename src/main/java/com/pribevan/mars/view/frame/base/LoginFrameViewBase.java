package com.pribevan.mars.view.frame.base;

import android.app.Activity;
import android.view.View;

import com.pribevan.mars.core.MarsMain;

/**
 * A frame of the login view: its layout, inflated by name, and the lifecycle that ViewMgr runs.
 */
public abstract class LoginFrameViewBase
{
	private final View _view;

	public LoginFrameViewBase(String layout)
	{
		Activity act = MarsMain.Instance().GetActivity();
		_view = act.getLayoutInflater().inflate(act.getResources().getIdentifier(layout, "layout", act.getPackageName()), null);
	}

	public View GetView()
	{
		return _view;
	}

	/**
	 * The layout's view of that id name, or null.
	 */
	protected View GetComponent(String name)
	{
		Activity act = MarsMain.Instance().GetActivity();
		int id = act.getResources().getIdentifier(name, "id", act.getPackageName());
		return id == 0 ? null : _view.findViewById(id);
	}

	/**
	 * Hides the system bars while the frame shows.
	 */
	protected void SetFlagHide()
	{
		_view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** ViewMgr's calls: the frame has just shown, is hidden, or ends. */
	public final void Visible() { DoAfterVisible(); }
	public final void Hide() { DoHide(); }
	public final void Destroy() { DoDestroy(); }

	/**
	 * A protected frame is not closed by ViewMgr's close message.
	 */
	public abstract boolean IsProtected();

	protected abstract void DoAfterVisible();

	protected abstract void DoHide();

	protected abstract void DoDestroy();
}
