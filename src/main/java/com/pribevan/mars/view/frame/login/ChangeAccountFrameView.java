/*
 * Inflates the change-account layout. It wires the Facebook button and its label to a Facebook
 * login, and the back button to a frame switch. ViewMgr shows the frame and ends it through the
 * base-class lifecycle.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

/**
 * Frame 116: logs in with another account, which in this build is a Facebook one. arg[0] is the
 * frame that back returns to.
 */
public class ChangeAccountFrameView extends LoginFrameViewBase {

    /**
     * Field initializers run after super() and before the constructor body, so this default holds
     * only when no arg is given.
     */
    private int _lastFrame = ViewMgr.FRAME_QUICK;

    public ChangeAccountFrameView(Object[] arg)
    {
        super("login_change_account");
        // arg[0] must be an Integer frame id, such as ViewMgr.FRAME_QUICK, or the cast throws.
        if (arg != null && arg.length > 0)
            _lastFrame = (Integer) arg[0];

        ((ImageButton) GetComponent("btn_fb")).setOnClickListener(_listenBtnFacebook);
        ((TextView) GetComponent("fb_btn_text")).setOnClickListener(_listenBtnFacebook);
        ((ImageButton) GetComponent("btn_back")).setOnClickListener(_listenBtnBack);
    }

    @Override
    public boolean IsProtected()
    {
        return false;
    }

    @Override
    protected void DoAfterVisible()
    {
        SetFlagHide();
    }

    @Override
    protected void DoHide()
    {
        GetView().setVisibility(View.GONE);
    }

    @Override
    protected void DoDestroy()
    {
        GetComponent("btn_fb").setOnClickListener(null);
        GetComponent("btn_back").setOnClickListener(null);
    }

    OnClickListener _listenBtnFacebook = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Asks only for the public_profile permission.
            FacebookPlatform.Instance().Login(new String[]{"public_profile"});
        }
    };

    OnClickListener _listenBtnBack = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The one-argument SwitchFrame removes this frame's view and destroys the frame once
            // the posted switch runs on the UI thread.
            ViewMgr.Instance().SwitchFrame(_lastFrame);
        }
    };
}
