/*
 * Wraps the PartyTrack tracking SDK behind a lazily created shared instance. An app ID and key are
 * set directly or read from resources. Start then starts tracking once with the application
 * context, and payment and event reports reach Track only while both settings are present. An ID
 * of -1 or a null key means the setting is missing.
 */
package com.pribevan.mars.PartyTrack;

import android.app.Activity;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;

import it.partytrack.sdk.Track;

public class PartyTrackPlugin {
	private static PartyTrackPlugin _instance = null;

	public static PartyTrackPlugin Instance()
	{
        if(_instance == null)
        	_instance = new PartyTrackPlugin();
        return _instance;
    }
	
	private int _partyID;
	private String _partyKey;
	private boolean _isStarted;
	
	public PartyTrackPlugin()
	{
		_partyID = -1;
		_partyKey = null;
		_isStarted = false;
	}
	
	public void Start()
	{
		// The flag makes calls after the first successful start do nothing. A failed attempt
		// leaves it false, so Start can be retried once settings arrive.
		if(_isStarted == false)
		{
			if(_partyID != -1 && _partyKey != null)
			{
				Track.start(GetActivity().getApplicationContext(), _partyID, _partyKey);
				_isStarted = true;
			}
			else
			{
				UjLog.LogErr("miss party track setting");
			}
		}
	}
	
	public void SendPayment(String productIdentifier, float price)
	{
		if(_partyID != -1 && _partyKey != null)
		{
			// The currency is fixed to USD and the last argument to 1, whatever product is
			// reported.
			Track.payment(productIdentifier, price, "USD", 1);
		}
	}
	
	public void SendEvent(int eventID)
	{
		if(_partyID != -1 && _partyKey != null)
		{
			Track.event(eventID);
		}
	}
	
	public void SetPartyTrackSetting(int partId, String partyKey)
	{
		_partyID = partId;
		_partyKey = partyKey;
	}
	
	public void ReadSettingFormXML()
	{
		// Resources are read only when either setting is missing, but then both are reloaded, so a
		// value given through SetPartyTrackSetting can be overwritten.
		if(_partyID == -1 || _partyKey == null)
		{
			_partyID = UjTools.GetIntResource("PartyID");
			if(_partyID == -1)
				UjLog.LogWarn("party track miss party id, please check res/values/mars_settings.xml");
			
			_partyKey = UjTools.GetStringResource("PartyKey");
			if(_partyKey == null)
				UjLog.LogWarn("party track miss party key, please check res/values/mars_settings.xml");
		}
	}
	
	protected Activity GetActivity()
	{
		return MarsMain.Instance().GetActivity();
	}
}
