package com.pribevan.mars.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;
import com.pribevan.mars.view.frame.login.ChangeAccountFrameView;
import com.pribevan.mars.view.frame.login.ModifyQuickPasswordFrameView;
import com.pribevan.mars.view.frame.login.QuickFrameView;
import com.pribevan.mars.view.frame.login.ReadmeFrameView;
import com.pribevan.mars.view.frame.login.SuccessFrameView;

/**
 * The login view over the game's activity: it shows one frame at a time and runs each frame's
 * lifecycle. Switches and closes are posted to the UI thread in the order asked, so that a caller
 * finishes what it set up before the next frame shows. The game opens it with
 * SwitchFrame(FRAME_QUICK).
 */
public class ViewMgr
{
	public static final int FRAME_SUCCESS = 110;
	public static final int FRAME_QUICK = 111;
	public static final int FRAME_CHANGE_ACCOUNT = 116;
	public static final int FRAME_MODIFY_QUICK_PASSWORD = 119;
	public static final int FRAME_README = 120;

	public static final int MSG_CLOSE = 0;

	private static ViewMgr _instance = null;

	public static ViewMgr Instance()
	{
		if(_instance == null)
			_instance = new ViewMgr();
		return _instance;
	}

	private final Handler _uiHandler = new Handler(Looper.getMainLooper());
	private FrameLayout _root = null;
	private LoginFrameViewBase _current = null;

	public boolean IsShowing()
	{
		return _current != null;
	}

	public void SwitchFrame(int id)
	{
		SwitchFrame(id, false, true, null);
	}

	/**
	 * Shows frame id with args. keepCurrent leaves the current frame's view under the new one;
	 * destroyCurrent ends the current frame. A frame that this build does not hold is logged and
	 * the current one stays.
	 */
	public void SwitchFrame(final int id, final boolean keepCurrent, final boolean destroyCurrent, final Object[] args)
	{
		final Activity act = MarsMain.Instance().GetActivity();
		_uiHandler.post(new Runnable() {
			@Override
			public void run() {
				LoginFrameViewBase frame = CreateFrame(id, args);
				if(frame == null)
				{
					UjLog.LogErr("ViewMgr: no frame " + id + " in this build");
					return;
				}
				if(_root == null)
				{
					_root = new FrameLayout(act);
					act.addContentView(_root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if(_current != null)
				{
					_current.Hide();
					if(!keepCurrent)
						_root.removeView(_current.GetView());
					if(destroyCurrent)
						_current.Destroy();
				}
				_current = frame;
				_root.addView(frame.GetView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				frame.Visible();
			}
		});
	}

	private LoginFrameViewBase CreateFrame(int id, Object[] args)
	{
		switch(id)
		{
			case FRAME_SUCCESS:
				return new SuccessFrameView(args);
			case FRAME_QUICK:
				return new QuickFrameView(args);
			case FRAME_CHANGE_ACCOUNT:
				return new ChangeAccountFrameView(args);
			case FRAME_MODIFY_QUICK_PASSWORD:
				return new ModifyQuickPasswordFrameView(args);
			case FRAME_README:
				return new ReadmeFrameView(args);
			default:
				return null;
		}
	}

	/**
	 * MSG_CLOSE closes the login view, unless its frame is protected.
	 */
	public void SendMessageToViewMgr(int msg, Object data)
	{
		if(msg != MSG_CLOSE)
		{
			UjLog.LogWarn("ViewMgr: unknown message " + msg);
			return;
		}
		_uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(_current == null || _current.IsProtected())
					return;
				_current.Hide();
				_current.Destroy();
				_current = null;
				((ViewGroup) _root.getParent()).removeView(_root);
				_root = null;
			}
		});
	}
}
