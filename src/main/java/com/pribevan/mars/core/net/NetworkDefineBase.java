package com.pribevan.mars.core.net;

/**
 * The base of each product's network definitions; NetworkDefine holds all of this SDK's.
 */
public class NetworkDefineBase
{
}
