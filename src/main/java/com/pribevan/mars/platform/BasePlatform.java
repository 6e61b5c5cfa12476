package com.pribevan.mars.platform;

/**
 * A sign-in platform that the game drives: Initialize and Login run the platform's own steps.
 */
public abstract class BasePlatform
{
	public interface PlatformDelegate
	{
		void CB_init(Object[] args);

		void CB_login(Object[] args);
	}

	public boolean Initialize(Object[] args)
	{
		return DoInitialize(args);
	}

	public boolean Login(Object[] args)
	{
		return DoLogin(args);
	}

	protected abstract boolean DoInitialize(Object[] args);

	protected abstract boolean DoLogin(Object[] args);
}
