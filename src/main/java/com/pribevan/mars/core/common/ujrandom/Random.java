package com.pribevan.mars.core.common.ujrandom;

public class Random
{
	private static final java.util.Random _random = new java.util.Random();

	/**
	 * An int from 0 to 666, both included.
	 */
	public static int GetRandom()
	{
		return _random.nextInt(667);
	}
}
