package com.pribevan.mars.facebook;

/**
 * One game request that the player received.
 */
public class FacebookRequestData
{
	public String Request_ID;
	public String To_User_ID;
	public String To_User_Name;
	public String From_User_ID;
	public String From_User_Name;
	public String Create_Time;
}
