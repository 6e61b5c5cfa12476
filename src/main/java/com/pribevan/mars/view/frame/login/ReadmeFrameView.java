/*
 * Shows the user-rules page in a WebView, choosing the page from a string resource by SDK language
 * code or the "Language" resource. The close button and a confirmed Back press both go to the
 * frame recorded in _lastFrame, or close the view when it is -1. _lastFrame is static, so all
 * instances share it, and a value set by one construction stays in place when a later one gets no
 * argument.
 */
package com.pribevan.mars.view.frame.login;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.frame.base.WebviewFrameViewBase;

public class ReadmeFrameView extends WebviewFrameViewBase {

    /**
     * -1 means there is no frame to return to. Because this field is static, it is overwritten
     * only when an argument is given.
     */
    private static int _lastFrame = -1;
    private String    _userRuleTW = "UserRuleTW";
    private String    _userRuleHK = "UserRuleHK";
    private String    _userRuleEN = "UserRuleEN";
    private WebView   _webview = null;
    private ImageButton      _close = null;

    public ReadmeFrameView(Object[] arg) {
        super("readme");

        if (arg != null && arg.length > 0)
        {
            // arg[0] must be an Integer, or the cast throws.
            _lastFrame = (Integer) arg[0];
        }

        _webview = (WebView)GetComponent("webview");
        if (_webview == null)
        {
            // When the WebView is missing, the constructor stops here, so the page is not loaded
            // and the close button gets no listener.
            UjLog.LogErr("!!!!! webView not found");
            return;
        }

        // This holds a resource key, not a URL, until a branch below resolves it. Any other
        // language gets the English page.
        String url = _userRuleEN;

        ReadmeWebViewClient webClient = new ReadmeWebViewClient();
        _webview.setWebViewClient(webClient);
        _webview.setWebChromeClient(new WebChromeClient());
        _webview.setOnKeyListener(_keyListener);

        // SDK language code 10 is checked first and forces the English page, whatever the Language
        // resource says.
        if (UjTools.GetSDKLanguage() == 10)
        {
            url = UjTools.GetStringResource(_userRuleEN);
            _webview.loadUrl(url);
        }
        else if(UjTools.GetStringResource("Language").equals("tw"))
        {
            url = UjTools.GetStringResource(_userRuleTW);
            _webview.loadUrl(url);
        }
        else if(UjTools.GetStringResource("Language").equals("hk"))

        {
            url = UjTools.GetStringResource(_userRuleHK);
            _webview.loadUrl(url);
        }
        else
        {
            // url still holds the English key here, so this branch resolves and loads the English
            // page.
            url = UjTools.GetStringResource(url);
            _webview.loadUrl(url);
        }

        SetFlagHide();

        _webview.getSettings().setJavaScriptEnabled(true);
        _close = (ImageButton)GetComponent("close");
        // The close button is wired only after the page load has started.
        _close.setOnClickListener(_listenBtnExit);
        UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
    }

    @Override
    protected void DoHide()
    {
    }

    @Override
    protected void DoVisible()
    {
    }

    @Override
    public boolean IsProtected()
    {
        return false;
    }

    @Override
    protected void DoDestroy()
    {
    }

    OnClickListener _listenBtnExit = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // Same choice as the Back-key confirmation: close the view, or switch to the recorded
            // frame.
            if (_lastFrame == -1)
            {
                ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MSG_CLOSE, null);
            }
            else
            {
                ViewMgr.Instance().SwitchFrame(_lastFrame);
            }
        }
    };

    OnKeyListener _keyListener = new OnKeyListener()
    {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // The listener starts from true (consumed). Only a key-down of something other than
            // Back sets it to false, so every non-down event, such as Back's key-up, is also
            // consumed.
            boolean result = true;
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK ){
                    // Back does not leave the page right away. It opens a dialog, and only
                    // OnConfirm closes the page or switches frames; OnCancel leaves the page as it
                    // is.
                    UjAlertDialog.Event _event = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            if (_lastFrame == -1)
                            {
                                ViewMgr.Instance().SendMessageToViewMgr(ViewMgr.MSG_CLOSE, null);
                            }
                            else
                            {
                                ViewMgr.Instance().SwitchFrame(_lastFrame);
                            }
                        }

                        @Override
                        public void OnCancel() {

                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("closeWebview"), _event);
                }
                else
                {
                    result = false;
                }
            }
            return result;
        }
    };

}
