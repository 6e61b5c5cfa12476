/*
 * Builds the quick-login screen from the "login_quick" layout, shows the current player ID and
 * routes each button to LoginMgr or ViewMgr. Start game, bind and modify password all run
 * one-click login; bind and modify first record an after-login action in LoginMgr. Change account
 * switches to the account frame and passes FRAME_QUICK so it can come back. Exit closes the view
 * and tells the platform the login view closed. Each caption text view shares its button's
 * listener, so a tap on either does the same thing.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class QuickFrameView extends LoginFrameViewBase {

    private ImageButton     _startGame      = null;
    private ImageButton     _bindFB         = null;
    private ImageButton     _modifyPassword = null;
    private ImageButton     _changeAccount  = null;

    private TextView        _uid            = null;

    private ImageButton     _exit           = null;

    private TextView        _bindFBText     = null;
    private TextView        _modifyPasswordText = null;
    private TextView        _changeAccountText = null;

    /**
     * The arg array is not read. Every component is looked up after super("login_quick") has run.
     */
    public QuickFrameView(Object[] arg)
    {
        super("login_quick");

        _startGame = (ImageButton)GetComponent("btn_startgame");
        _bindFB = (ImageButton)GetComponent("btn_fb");
        _modifyPassword = (ImageButton)GetComponent("btn_modifypwd_quick");
        _changeAccount = (ImageButton)GetComponent("btn_change_acc");

        _uid = (TextView)GetComponent("acc_value_text");

        _exit = (ImageButton)GetComponent("btn_exit");

        _bindFBText = (TextView)GetComponent("fb_btn_text");
        _modifyPasswordText = (TextView)GetComponent("btn_modifypwd_quick_text");
        _changeAccountText = (TextView)GetComponent("change_acc_text");

        // The player ID is read once here and is not refreshed anywhere else in this class.
        _uid.setText(LoginMgr.Instance().GetPlayerID());

        _startGame.setOnClickListener(_listenBtnStartGame);
        _bindFB.setOnClickListener(_listenBtnBindFB);
        _changeAccount.setOnClickListener(_listenBtnChangeAccount);
        _modifyPassword.setOnClickListener(_listenBtnChangePassword);
        _exit.setOnClickListener(_listenBtnExit);

        // The captions get the same listener objects as their buttons, so a tap on the label acts
        // like a tap on the button.
        _bindFBText.setOnClickListener(_listenBtnBindFB);
        _modifyPasswordText.setOnClickListener(_listenBtnChangePassword);
        _changeAccountText.setOnClickListener(_listenBtnChangeAccount);
    }

    @Override
    public boolean IsProtected()
    {
        return false;
    }

    @Override
    public void DoDestroy()
    {
        _startGame = null;
        _bindFB = null;
        _uid = null;

        _exit = null;
    }

    @Override
    public void DoHide()
    {

    }

    @Override
    public void DoAfterVisible()
    {
    }

    View.OnClickListener _listenBtnStartGame = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No after-login action is set on this path, so LoginMgr just logs in.
            LoginMgr.Instance().LoginByOneClickV2();
        }
    };

    OnClickListener _listenBtnBindFB = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The action is recorded before the login call, so it is already stored in LoginMgr
            // when LoginByOneClickV2 runs.
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_BINDFACEBOOK);
            LoginMgr.Instance().LoginByOneClickV2();
        }
    };

    OnClickListener _listenBtnChangePassword = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_MODIFY_QUICKACCOUNT_PASSWORD);
            LoginMgr.Instance().LoginByOneClickV2();
        }
    };

    OnClickListener _listenBtnChangeAccount = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // FRAME_QUICK goes in the argument array so the change-account frame knows which frame
            // it came from.
            ViewMgr.Instance().SwitchFrame(ViewMgr.FRAME_CHANGE_ACCOUNT, false, true, new Object[] {ViewMgr.FRAME_QUICK});
        }
    };

    OnClickListener _listenBtnExit    = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Closes the view through ViewMgr first, then sends message "1" with the close event
            // and an empty argument array to the platform side.
            ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MSG_CLOSE, null);
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[0]);
        }
    };

}
