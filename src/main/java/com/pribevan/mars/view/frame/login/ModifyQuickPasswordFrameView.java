/*
 * Shows three password fields and prefills the current password. On confirm it sends the old, new
 * and confirm passwords to the Mars agent as MODIFYPLAYERIDPASSWORD. Back returns to the frame the
 * caller named, and the command's reply is handled outside this frame.
 */
package com.pribevan.mars.view.frame.login;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

/**
 * Frame 119: changes the quick account's password (command 70). arg[0] is the frame that back
 * returns to, arg[1] the current password.
 */
public class ModifyQuickPasswordFrameView extends LoginFrameViewBase {

    private int _lastFrame = ViewMgr.FRAME_QUICK;
    private EditText _oldPassword = null;
    private EditText _newPassword = null;
    private EditText _confirmPassword = null;

    public ModifyQuickPasswordFrameView(Object[] arg)
    {
        super("login_modify_password");
        _oldPassword = (EditText) GetComponent("old_password");
        _newPassword = (EditText) GetComponent("new_password");
        _confirmPassword = (EditText) GetComponent("confirm_password");
        // Both elements are needed. With fewer than two, back goes to FRAME_QUICK and the
        // old-password field stays empty. arg[0] must be an Integer, and arg[1] is read through
        // toString.
        if (arg != null && arg.length > 1)
        {
            _lastFrame = (Integer) arg[0];
            _oldPassword.setText(arg[1].toString());
        }

        ((Button) GetComponent("btn_confirm")).setOnClickListener(_listenBtnConfirm);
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
        // Focus goes to the new password, since the old one may already be filled from arg[1].
        _newPassword.requestFocus();
    }

    @Override
    protected void DoHide()
    {
        GetView().setVisibility(View.GONE);
    }

    @Override
    protected void DoDestroy()
    {
        _oldPassword = null;
        _newPassword = null;
        _confirmPassword = null;
    }

    OnClickListener _listenBtnConfirm = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The three texts are sent in this order. This frame does not compare the new and
            // confirm passwords itself.
            NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, NetworkDefine.MODIFYPLAYERIDPASSWORD, new String[]{
                    _oldPassword.getText().toString(), _newPassword.getText().toString(), _confirmPassword.getText().toString()});
        }
    };

    OnClickListener _listenBtnBack = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The one-argument switch removes and destroys this frame, so DoDestroy drops its
            // field references.
            ViewMgr.Instance().SwitchFrame(_lastFrame);
        }
    };
}
