/*
 * Shows the account ID and password after login, sizes the password text by its length once the
 * screen is visible, and takes a screenshot once if LoginMgr asks for one. Start game sends the
 * access token, session and pass key to the platform and closes the view. Modify password switches
 * to the password frame and passes FRAME_SUCCESS and the shown password. The static LoginMgr flags
 * DoScreenshot and ShowSuccessFrame carry state between this frame and others.
 */
package com.pribevan.mars.view.frame.login;

import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.LoginFrameViewBase;

public class SuccessFrameView extends LoginFrameViewBase {

    private TextView      _acc = null;
    private TextView      _pwd = null;
    private ImageButton   _startGame = null;
    private Button        _modifyPass  = null;
    private ScrollView    _scroll      = null;

    /**
     * This field is set only from arg[0] and is not read in this class.
     */
    int _lastFrame = -1;
    String _modifiedPassword = null;

    public SuccessFrameView(Object[] arg) {
        super("login_success");
        // Both values are taken only when the array has at least two entries; a one-entry array is
        // ignored. arg[0] must be an Integer, and arg[1] is turned into text with toString.
        if (arg != null && arg.length > 1)
        {
            _lastFrame = (Integer)arg[0];
            _modifiedPassword = arg[1].toString();
        }

        _acc = (TextView)GetComponent("acc_value_text");
        _pwd = (TextView)GetComponent("pwd_value_text");
        _modifyPass =    (Button)GetComponent("modify_password");
        _startGame = (ImageButton)GetComponent("btn_startgame");
        _scroll = (ScrollView)GetComponent("success_msg_scroll");


        _acc.setText(LoginMgr.Instance().GetPlayerID());
        // A password passed in the arguments wins over the stored one-click password. The field is
        // then reset to "", so the value is not kept after being shown.
        if (_modifiedPassword != null)
        {
            _pwd.setText(_modifiedPassword);
            _modifiedPassword = "";
        }
        else
            _pwd.setText(LoginMgr.Instance().GetOneClickPassword());

        // The underline flag is ORed in, so the button keeps its existing paint flags.
        _modifyPass.setPaintFlags(_modifyPass.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        _startGame.setOnClickListener(_listenBtnStartGame);
        _modifyPass.setOnClickListener(_listenBtnModifyPassword);
        _scroll.setSmoothScrollingEnabled(true);
    }

    @Override
    public boolean IsProtected()
    {
        return false;
    }

    @Override
    public void DoDestroy()
    {
        _acc = null;
        _pwd = null;
        _startGame = null;
        _modifiedPassword = null;
    }

    @Override
    public void DoHide()
    {

    }

    @Override
    public void DoAfterVisible()
    {
        // The password length picks the text size. For example, 9 characters gives 20dip, 12 gives
        // 18dip and 13 or more gives 15dip.
        if (_pwd.length() < 10) {
            _pwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20f);
        }else if((_pwd.length() < 13 && _pwd.length() >= 10)){
            _pwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
        }else{
            _pwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15f);
        }
        if(LoginMgr.DoScreenshot)
        {
            // The screenshot is taken only when the flag is set, and the flag is then cleared so
            // that later showings do not repeat it.
            UjTools.Screenshot("", false);
            LoginMgr.DoScreenshot = false;
        }
        // Cleared every time this frame becomes visible; the modify-password listener sets it back
        // to true.
        LoginMgr.ShowSuccessFrame = false;
    }

    View.OnClickListener _listenBtnStartGame = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The three values are sent in this order: access token, login session, pass key.
            MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_SUCCESS, new String[]{LoginMgr.Instance().GetAccessToken(),LoginMgr.Instance().GetLoginSession(),LoginMgr.Instance().GetPassKey()});
            UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
            ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MSG_CLOSE, null);
        }
    };

    View.OnClickListener _listenBtnModifyPassword = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // FRAME_SUCCESS and the password on screen are passed so the modify frame knows where
            // to return and which password to start from.
            ViewMgr.Instance().SwitchFrame(ViewMgr.FRAME_MODIFY_QUICK_PASSWORD, false, true, new Object[] {ViewMgr.FRAME_SUCCESS, _pwd.getText()});
            LoginMgr.ShowSuccessFrame = true;
        }
    };

}
